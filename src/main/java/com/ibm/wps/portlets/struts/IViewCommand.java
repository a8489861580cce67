package com.ibm.wps.portlets.struts;

import javax.servlet.http.HttpServletRequest;

import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;

/**
 * A page of the portlet: made when a request chooses what to show, kept by the command manager,
 * and executed when the portlet renders.
 */
public interface IViewCommand {

    /**
     * Renders the page into the response.
     */
    void execute(PortletRequest request, PortletResponse response,
            ViewCommandExecutionContext context) throws PortletException;

    /**
     * Keeps the command as the page of the request's portlet and mode.
     */
    void saveCommand(HttpServletRequest request) throws PortletException;
}
