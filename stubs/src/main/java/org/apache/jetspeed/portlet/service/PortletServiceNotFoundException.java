/*
 * Stand-in for the portal server's portlet API (see README, "stubs"): only the members the
 * framework calls, so the framework builds and runs without a portal.
 */
package org.apache.jetspeed.portlet.service;

import org.apache.jetspeed.portlet.PortletException;

/** The portal has no service of the asked type. */
public class PortletServiceNotFoundException extends PortletException {
    public PortletServiceNotFoundException(String message) {
        super(message);
    }
}
