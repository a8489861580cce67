/*
 * Stand-in for the portal server's portlet API (see README, "stubs"): only the members the
 * framework calls, so the framework builds and runs without a portal.
 */
package org.apache.jetspeed.portlet;

import javax.servlet.http.HttpServletResponse;

/** The response a portlet writes its markup to. */
public interface PortletResponse extends HttpServletResponse {
    PortletURI createURI();
}
