/*
 * Stand-in for the portal server's portlet API (see README, "stubs"): only the members the
 * framework calls, so the framework builds and runs without a portal.
 */
package org.apache.jetspeed.portlet;

import org.apache.jetspeed.portlet.event.PortletAction;

/** A URL back to the portlet; toString gives the URL. */
public interface PortletURI {
    void addAction(PortletAction action);
    void addParameter(String name, String value);
    String toString();
}
