/*
 * Stand-in for the portal server's portlet API (see README, "stubs"): only the members the
 * framework calls, so the framework builds and runs without a portal.
 */
package org.apache.jetspeed.portlet;

import javax.servlet.http.HttpSession;

/** The session of the user with the portlet. */
public interface PortletSession extends HttpSession {
}
