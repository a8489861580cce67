/*
 * Stand-in for the portal server's portlet API (see README, "stubs"): only the members the
 * framework calls, so the framework builds and runs without a portal.
 */
package org.apache.jetspeed.portlet;

import java.io.IOException;

import javax.servlet.ServletContext;

/**
 * Base class of portlets. The portal calls init once, then service for each render, and
 * destroy at shutdown; service hands the request to the method of the request's mode.
 */
public abstract class PortletAdapter {
    private PortletConfig m_portletConfig = null;

    public void init(PortletConfig portletConfig) throws UnavailableException {
        m_portletConfig = portletConfig;
    }

    public void initConcrete(PortletSettings settings) throws UnavailableException {
    }

    public void destroy(PortletConfig portletConfig) {
    }

    public PortletConfig getPortletConfig() {
        return m_portletConfig;
    }

    public ServletContext getServletContext() {
        return m_portletConfig == null ? null : m_portletConfig.getServletContext();
    }

    /** -1: the time is not known. */
    public long getLastModified(PortletRequest request) {
        return -1;
    }

    public void login(PortletRequest request) throws PortletException {
    }

    public void logout(PortletSession session) throws PortletException {
    }

    /** Renders the portlet in the mode of the request. */
    public void service(PortletRequest request, PortletResponse response)
            throws PortletException, IOException {
        Portlet.Mode mode = request.getMode();
        if (mode == Portlet.Mode.EDIT) {
            doEdit(request, response);
        } else if (mode == Portlet.Mode.HELP) {
            doHelp(request, response);
        } else if (mode == Portlet.Mode.CONFIGURE) {
            doConfigure(request, response);
        } else {
            doView(request, response);
        }
    }

    public void doView(PortletRequest request, PortletResponse response)
            throws PortletException, IOException {
    }

    public void doEdit(PortletRequest request, PortletResponse response)
            throws PortletException, IOException {
    }

    public void doHelp(PortletRequest request, PortletResponse response)
            throws PortletException, IOException {
    }

    public void doConfigure(PortletRequest request, PortletResponse response)
            throws PortletException, IOException {
    }
}
