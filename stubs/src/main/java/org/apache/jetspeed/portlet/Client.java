/*
 * Stand-in for the portal server's portlet API (see README, "stubs"): only the members the
 * framework calls, so the framework builds and runs without a portal.
 */
package org.apache.jetspeed.portlet;

/** The device that asked for the page. */
public interface Client {
    String getManufacturer();
    String getMarkupName();
    String getMimeType();
    String getModel();
    String getVersion();
}
