/*
 * Stand-in for the portal server's portlet API (see README, "stubs"): only the members the
 * framework calls, so the framework builds and runs without a portal.
 */
package org.apache.jetspeed.portlet;

import javax.servlet.ServletConfig;

/** The configuration of a portlet: its name, init parameters and context. */
public interface PortletConfig extends ServletConfig {
    PortletContext getContext();
    String getInitParameter(String name);
    String getName();
}
