/*
 * Stand-in for the portal server's portlet API (see README, "stubs"): only the members the
 * framework calls, so the framework builds and runs without a portal.
 */
package org.apache.jetspeed.portlet;

import javax.servlet.http.HttpServletRequest;

/** The request a portlet serves. */
public interface PortletRequest extends HttpServletRequest {
    Client getClient();
    Portlet.Mode getMode();
    PortletSession getPortletSession();
    PortletSettings getPortletSettings();
    User getUser();
}
