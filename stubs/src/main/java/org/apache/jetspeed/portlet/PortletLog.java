/*
 * Stand-in for the portal server's portlet API (see README, "stubs"): only the members the
 * framework calls, so the framework builds and runs without a portal.
 */
package org.apache.jetspeed.portlet;

/** The portal log a portlet writes to. */
public interface PortletLog {
    void info(String text);
    void error(String text, Throwable cause);
}
