package com.ibm.wps.struts.action;

import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * An Action that is called with the portlet request and response. The request processor calls
 * the portlet variants first; a variant that is not overridden answers a NotImplementedForward,
 * and the next one is tried, down to the servlet variant of Action.
 */
public class StrutsAction extends Action {

    /**
     * Processes the request with the portlet request and response.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            PortletRequest request, PortletResponse response) throws Exception {
        return new NotImplementedForward();
    }

    /**
     * Processes the request with the portlet request.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            PortletRequest request) throws Exception {
        return new NotImplementedForward();
    }
}
