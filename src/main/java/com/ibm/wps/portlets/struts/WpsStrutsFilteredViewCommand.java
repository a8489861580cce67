package com.ibm.wps.portlets.struts;

import javax.servlet.http.HttpServletRequest;

import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;

/**
 * A view command whose output goes through the portal's transcoding filter. Its execute puts
 * the saved request state back and then runs the subclass's executeCommand.
 */
public abstract class WpsStrutsFilteredViewCommand extends WpsStrutsViewCommand {

    static final long serialVersionUID = 5100L;

    public WpsStrutsFilteredViewCommand(HttpServletRequest request) {
        super(request);
    }

    public void execute(PortletRequest request, PortletResponse response,
            ViewCommandExecutionContext context) throws PortletException {
        super.execute(request, response, context);
        executeCommand(request, response, context);
    }

    /**
     * Writes the view into the response.
     */
    protected abstract void executeCommand(PortletRequest request, PortletResponse response,
            ViewCommandExecutionContext context);
}
