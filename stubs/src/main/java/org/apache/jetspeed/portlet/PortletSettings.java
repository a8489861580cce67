/*
 * Stand-in for the portal server's portlet API (see README, "stubs"): only the members the
 * framework calls, so the framework builds and runs without a portal.
 */
package org.apache.jetspeed.portlet;

import java.util.Enumeration;

/** The settings of the concrete portlet. */
public interface PortletSettings {
    String getAttribute(String name);
    Enumeration getAttributeNames();
    /** The name of the concrete portlet. */
    String getName();
}
