/*
 * Answers every request with a forward to an absolute http URL on the loopback address, built from
 * the current request's port and context path. The page is therefore reached over HTTP rather than
 * by dispatching to a file in the web application.
 */
package com.ibm.wps.portlets.struts;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/** Test action: forwards to the http URL of a page of this server. */
public class TestFetchAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        return new ActionForward("http://127.0.0.1:" + request.getServerPort()
                + request.getContextPath() + "/fetched.html");
    }
}
