/*
 * Stand-in for the portal server's portlet API (see README, "stubs"): only the members the
 * framework calls, so the framework builds and runs without a portal.
 */
package org.apache.jetspeed.portlet;

import javax.servlet.ServletException;

/** A failure in a portlet. */
public class PortletException extends ServletException {
    public PortletException() {
        super();
    }

    public PortletException(String message) {
        super(message);
    }

    public PortletException(Throwable cause) {
        super(cause);
    }

    public PortletException(String message, Throwable cause) {
        super(message, cause);
    }
}
