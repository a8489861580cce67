/*
 * Reports an upload result in the query string of its forward. The result is "tooLarge" when
 * Struts flagged the body as over the size limit; otherwise it is the file's name, the file's size
 * and the text field, joined by dashes.
 */
package com.ibm.wps.portlets.struts;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.MultipartRequestHandler;

/** Test action: shows the uploaded file's name and size and the text field. */
public class TestUploadAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        TestUploadForm upload = (TestUploadForm) form;
        // Struts sets this attribute when the multipart body exceeds the configured maximum, and
        // the form's file is read only on the other path.
        if (request.getAttribute(MultipartRequestHandler.ATTRIBUTE_MAX_LENGTH_EXCEEDED) != null) {
            return new ActionForward("/uploaded.jsp?result=tooLarge");
        }
        // A 100-byte data.txt with the note hello yields /uploaded.jsp?result=data.txt-100-hello,
        // which UploadTest checks for.
        return new ActionForward("/uploaded.jsp?result=" + upload.getFile().getFileName() + "-"
                + upload.getFile().getFileSize() + "-" + upload.getNote());
    }
}
