/*
 * Stand-in for the portal server's portlet API (see README, "stubs"): only the members the
 * framework calls, so the framework builds and runs without a portal.
 */
package org.apache.jetspeed.portlet.service;

import org.apache.jetspeed.portlet.PortletException;

/** The service exists but cannot serve now. */
public class PortletServiceUnavailableException extends PortletException {
    public PortletServiceUnavailableException(String message) {
        super(message);
    }
}
