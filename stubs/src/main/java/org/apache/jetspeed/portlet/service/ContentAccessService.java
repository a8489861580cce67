/*
 * Stand-in for the portal server's portlet API (see README, "stubs"): only the members the
 * framework calls, so the framework builds and runs without a portal.
 */
package org.apache.jetspeed.portlet.service;

import java.io.IOException;
import java.io.InputStream;

import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;

/** Fetches content from a URL for a portlet. */
public interface ContentAccessService extends PortletService {
    InputStream getInputStream(String url, PortletRequest request, PortletResponse response)
            throws IOException;
    String getMarkup(String url, PortletRequest request, PortletResponse response)
            throws IOException;
}
