/*
 * Stand-in for the portal server's portlet API (see README, "stubs"): only the members the
 * framework calls, so the framework builds and runs without a portal.
 */
package org.apache.jetspeed.portlet.event;

import org.apache.jetspeed.portlet.PortletException;

/** Receives the actions of its portlet. */
public interface ActionListener {
    void actionPerformed(ActionEvent event) throws PortletException;
}
