/*
 * A test action that forwards to /chain.do until it has run the number of times the request
 * parameter "length" gives, then forwards to /chained.jsp with the count. It keeps the count in a
 * request attribute, so the count grows only while the forwards share that request.
 */
package com.ibm.wps.portlets.struts;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Test action: forwards to itself until it has run as often as the parameter "length" says.
 */
public class TestChainAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        Integer count = (Integer) request.getAttribute("chainCount");
        // The first run finds no attribute and counts 1. With length=3, runs 1 and 2 forward to
        // /chain.do and run 3 goes to /chained.jsp?count=3.
        int runs = count == null ? 1 : count.intValue() + 1;
        request.setAttribute("chainCount", new Integer(runs));
        // A length of 1 or less ends on the first run; a missing or non-numeric length makes
        // parseInt throw NumberFormatException.
        if (runs < Integer.parseInt(request.getParameter("length"))) {
            return new ActionForward("/chain.do");
        }
        return new ActionForward("/chained.jsp?count=" + runs);
    }
}
