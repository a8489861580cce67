/*
 * Stand-in for the portal server's portlet API (see README, "stubs"): only the members the
 * framework calls, so the framework builds and runs without a portal.
 */
package org.apache.jetspeed.portlet.event;

import org.apache.jetspeed.portlet.PortletRequest;

/** An action the user triggered through a portlet URI. */
public interface ActionEvent {
    PortletAction getAction();
    PortletRequest getRequest();
}
