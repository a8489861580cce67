/*
 * Stand-in for the portal server's portlet API (see README, "stubs"): only the members the
 * framework calls, so the framework builds and runs without a portal.
 */
package org.apache.jetspeed.portlet.event;

import org.apache.jetspeed.portlet.PortletMessage;
import org.apache.jetspeed.portlet.PortletRequest;

/** A message delivered to a portlet. */
public interface MessageEvent {
    PortletMessage getMessage();
    PortletRequest getRequest();
}
