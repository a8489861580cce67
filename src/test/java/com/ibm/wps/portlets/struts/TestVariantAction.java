/*
 * StrutsAction with three execute overloads: portlet request and response, portlet request alone,
 * and servlet request and response. Each overload passes its own variant name to answer. The
 * mapping's parameter lists the variants that reply with /variant.jsp, and every other variant
 * returns a NotImplementedForward.
 */
package com.ibm.wps.portlets.struts;

import com.ibm.wps.struts.action.NotImplementedForward;
import com.ibm.wps.struts.action.StrutsAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Test action: only the execute variants its mapping's parameter names ("request-response",
 * "request", "servlet", comma separated) answer; the others say they are not implemented.
 */
public class TestVariantAction extends StrutsAction {

    private ActionForward answer(ActionMapping mapping, String variant) {
        // Commas on both sides make this match whole entries only. With the parameter
        // "request-response,servlet", ",request," is not found, so "request" is refused even
        // though it is part of "request-response". A null parameter becomes ",null," and refuses
        // every variant. A space after a comma also stops a match.
        if (("," + mapping.getParameter() + ",").indexOf("," + variant + ",") == -1) {
            return new NotImplementedForward();
        }
        return new ActionForward("/variant.jsp?variant=" + variant);
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            PortletRequest request, PortletResponse response) {
        return answer(mapping, "request-response");
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form, PortletRequest request) {
        return answer(mapping, "request");
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        return answer(mapping, "servlet");
    }
}
