package com.ibm.wps.portlets.struts;

import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;

/**
 * The page of an action that prepares its render (an IStrutsPrepareRender action): the request
 * processor records the action's path instead of running it in the action phase, and this
 * command runs the action whenever the page is rendered, marking the request with
 * spf_StrutsViewAction so that the action runs and its forward is included in the render.
 */
public class WpsStrutsViewActionCommand extends WpsStrutsViewJspCommand {

    static final long serialVersionUID = 5100L;

    /** Request attribute that marks a view action in progress. */
    private static final String STRUTS_VIEW_ACTION = "spf_StrutsViewAction";

    public WpsStrutsViewActionCommand(String uri, PortletRequest request) {
        super(uri, request);
    }

    /**
     * Runs the action of the path, with its query string, as a view action.
     */
    protected void includeURL(String uri, PortletRequest request, PortletResponse response,
            ViewCommandExecutionContext cec) throws PortletException {
        String query = getQueryString(request);
        String path = query == null || query.length() == 0 ? uri : uri + "?" + query;
        request.setAttribute(STRUTS_VIEW_ACTION, path);
        try {
            WpsRequestProcessor.processNewActionUri(path, request, response,
                    cec.getServletContext());
        } catch (PortletException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new PortletException(ex);
        } finally {
            request.removeAttribute(STRUTS_VIEW_ACTION);
        }
    }
}
