package com.ibm.wps.portlets.struts;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Test action: throws the exception its mapping's parameter names: "handled" a subclass of the
 * mapped TestException, "servlet" a ServletException without a cause, anything else a
 * WpsStrutsException.
 */
public class TestFailAction extends Action {

    /** The exception the module maps to a handler. */
    public static class TestException extends Exception {
    }

    /** A subclass that has no mapping of its own. */
    public static class TestSubException extends TestException {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        if ("handled".equals(mapping.getParameter())) {
            throw new TestSubException();
        }
        if ("servlet".equals(mapping.getParameter())) {
            throw new ServletException("failed without a cause");
        }
        throw new WpsStrutsException("failed on purpose");
    }
}
