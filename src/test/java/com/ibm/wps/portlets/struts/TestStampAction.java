/*
 * Sets the request attribute spf_LastModified to the literal "now" and forwards to /index.jsp.
 * Code that reads that attribute sees the page as just modified.
 */
package com.ibm.wps.portlets.struts;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/** Test action: marks its page as modified now. */
public class TestStampAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        request.setAttribute("spf_LastModified", "now");
        return new ActionForward("/index.jsp");
    }
}
