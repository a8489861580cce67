package com.ibm.wps.portlets.struts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.wps.struts.base.BaseImplUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The render and action cycle: the welcome page, a Struts form posted through a portlet action
 * URI, and the forward's page shown then and on later renders.
 */
public class ActionCycleTest {

    private static PortalClient s_server;

    @BeforeClass
    public static void start() throws Exception {
        s_server = PortalClient.start("basic");
    }

    @AfterClass
    public static void stop() throws Exception {
        s_server.stop();
    }

    /** Opens the portlet and goes to the input page; returns the input page. */
    private static String openInput(PortalClient client) throws Exception {
        String welcome = client.get("/portal");
        return client.follow(PortalClient.link(welcome, "input.jsp"));
    }

    @Test
    public void welcomePageIsTheFirstExistingWelcomeFile() throws Exception {
        // The setting welcome_file_test and web.xml's missing.html name no file.
        PortalClient client = s_server.newSession();
        String page = client.get("/portal");
        assertEquals(200, client.getStatus());
        assertTrue(page, page.contains("Welcome page"));
    }

    @Test
    public void welcomeSettingComesFirstAndItsActionRuns() throws Exception {
        // The setting welcome_file_1 names an action, which wins over web.xml's index.jsp.
        String page = s_server.newSession().get("/welcome");
        assertTrue(page, page.contains("Welcomed by an action"));
    }

    @Test
    public void actionStringNamesTheStrutsAction() throws Exception {
        PortalClient client = s_server.newSession();
        String page = client.get("/portal?portal.action=spf_strutsAction:"
                + "%2Fgreet.do&name=Carl");
        assertTrue(page, page.contains("Hello Carl!"));
        // A parameter with an empty value ends at the separator that follows it.
        page = client.get("/portal?portal.action=spf_strutsAction:"
                + "%2Fgreet.do%3Fx%3D%26name%3DAnn");
        assertTrue(page, page.contains("Hello Ann!"));
    }

    @Test
    public void postedFormShowsTheForwardPageNowAndLater() throws Exception {
        PortalClient client = s_server.newSession();
        String input = openInput(client);
        assertTrue(input, input.contains("Input page"));
        String result = client.post(PortalClient.link(input, "greet.do"),
                new String[]{"name", "Bob"});
        assertTrue(result, result.contains("Hello Bob!"));
        assertTrue(result, result.contains("You were greeted."));
        String again = client.get("/portal");
        assertTrue(again, again.contains("Hello Bob!"));
        assertTrue(again, again.contains("You were greeted."));
    }

    @Test
    public void encodedPathWithQueryIsDecodedAgain() {
        String path = "/greet.do?name=A b&x=1%2";
        String encoded = BaseImplUtil.encode(path, null);
        assertEquals(-1, encoded.indexOf('?'));
        assertEquals(-1, encoded.indexOf('&'));
        assertEquals(path, BaseImplUtil.decode(encoded, null));
        assertEquals("/greet.do", BaseImplUtil.decode("/greet.do", null));
    }

    @Test
    public void emptyNameShowsTheInputPageWithItsError() throws Exception {
        PortalClient client = s_server.newSession();
        String input = openInput(client);
        String page = client.post(PortalClient.link(input, "greet.do"), new String[]{"name", ""});
        assertTrue(page, page.contains("Input page"));
        assertTrue(page, page.contains("The name is required."));
    }
}
