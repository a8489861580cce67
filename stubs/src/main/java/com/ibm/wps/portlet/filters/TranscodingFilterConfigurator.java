/*
 * Stand-in for the portal server's transcoding filter (see README, "stubs").
 */
package com.ibm.wps.portlet.filters;

import org.apache.jetspeed.portlet.PortletContext;
import org.apache.jetspeed.portlet.PortletRequest;

/**
 * Configures the portal's transcoding filter for a request: the filter transforms the
 * portlet's output with the stylesheet named by the TranscodingFilterXSL* request attributes.
 */
public class TranscodingFilterConfigurator {

    /** Request attribute that holds the path of the content the filter works on. */
    public static final String TARGET = "TranscodingFilterTarget";

    /** Request attribute that holds the URL of a clipped page. */
    public static final String ORIGINAL_URL = "TranscodingFilterOriginalURL";

    private PortletContext m_portletContext;

    private ITranscodingFilterEnabler m_enabler;

    public TranscodingFilterConfigurator(PortletContext portletContext,
            ITranscodingFilterEnabler enabler) {
        m_portletContext = portletContext;
        m_enabler = enabler;
    }

    /**
     * Points the filter at the content of the path (context relative, or an absolute URL).
     */
    public void configureFilter(PortletRequest request, String path) {
        if (m_enabler.isEnabled()) {
            request.setAttribute(TARGET, path);
        }
    }

    /**
     * The URL of the page the filter clipped for the request, or null.
     */
    public String getOriginalUrl(PortletRequest request) {
        return (String) request.getAttribute(ORIGINAL_URL);
    }
}
