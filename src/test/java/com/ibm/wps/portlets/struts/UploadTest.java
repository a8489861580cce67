/*
 * Starts one portal for the "upload" application before the tests and stops it after them. Each
 * test posts a hand-built multipart body through a fresh session and checks the page for the
 * result written by TestUploadAction. A 100-byte file must arrive and a 3000-byte file must be
 * refused, so the configured limit has to lie between those sizes.
 */
package com.ibm.wps.portlets.struts;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A file uploaded with a multipart form through a portlet action URI reaches the form bean.
 */
public class UploadTest {

    private static PortalClient s_server;

    @BeforeClass
    public static void start() throws Exception {
        s_server = PortalClient.start("upload");
    }

    @AfterClass
    public static void stop() throws Exception {
        s_server.stop();
    }

    /** Posts a file of the size and a text field to the upload action. */
    private static String upload(int size) throws Exception {
        PortalClient client = s_server.newSession();
        // The portal page is fetched first so that PortalClient.link can take the action URI from
        // it.
        String form = client.get("/portal");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String boundary = "----boundary";
        // The text part comes before the file part. Each part opens with "--" and the boundary,
        // and a blank line ends its headers.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\n"
                + "hello\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\";"
                + " filename=\"data.txt\"\r\nContent-Type: text/plain\r\n\r\n").getBytes("UTF-8"));
        for (int i = 0; i < size; i++) {
            body.write('x');
        }
        // The boundary followed by "--" closes the whole multipart body.
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        return client.send(PortalClient.link(form, "upload.do"),
                "multipart/form-data; boundary=" + boundary, body.toByteArray());
    }

    @Test
    public void uploadedFileAndTextFieldReachTheFormBean() throws Exception {
        String page = upload(100);
        // The expected text joins the file name, the size and the note: data.txt-100-hello.
        assertTrue(page, page.contains("Uploaded data.txt-100-hello"));
    }

    @Test
    public void uploadOverTheSizeLimitIsRefused() throws Exception {
        String page = upload(3000);
        assertTrue(page, page.contains("Uploaded tooLarge"));
    }
}
