/*
 * Stand-in for the portal server's portlet API (see README, "stubs"): only the members the
 * framework calls, so the framework builds and runs without a portal.
 */
package org.apache.jetspeed.portlet;

import java.io.IOException;

/** Told before and after the portlet renders a page. */
public interface PortletPageListener {
    void beginPage(PortletRequest request, PortletResponse response)
            throws PortletException, IOException;
    void endPage(PortletRequest request, PortletResponse response)
            throws PortletException, IOException;
}
