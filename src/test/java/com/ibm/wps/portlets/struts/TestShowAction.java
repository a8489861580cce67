/*
 * Forwards to /shown.jsp with a "from" parameter taken from the spf_MessageAttribute request
 * attribute, so a test can see which message drove the action.
 */
package com.ibm.wps.portlets.struts;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/** Test action: shows the attribute of the message that ran it. */
public class TestShowAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        // A value of sender gives /shown.jsp?from=sender, and an absent attribute gives from=null.
        return new ActionForward("/shown.jsp?from=" + request.getAttribute("spf_MessageAttribute"));
    }
}
