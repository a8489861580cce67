/*
 * Stand-in for the portal server's portlet API (see README, "stubs"): only the members the
 * framework calls, so the framework builds and runs without a portal.
 */
package org.apache.jetspeed.portlet;

/** Thrown by a portlet that cannot serve. */
public class UnavailableException extends PortletException {
    public UnavailableException(String message) {
        super(message);
    }
}
