package com.ibm.wps.portlets.struts;

import com.ibm.wps.portlet.filters.TranscodingFilterConfigurator;

import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.apache.jetspeed.portlet.PortletConfig;
import org.apache.jetspeed.portlet.PortletContext;
import org.apache.struts.action.ActionServlet;

/**
 * The Struts action servlet of a portlet. The portlet creates it and calls init() directly, so it
 * gives Struts its servlet configuration itself: the init parameters (such as config and
 * config/MODULE) and the name come from the portlet configuration, and the servlet context is
 * the one it was given, namescoped or not.
 */
public class WpsActionServlet extends ActionServlet implements PortletInfoSupplier {

    private ServletContext m_servletContext;

    private PortletConfig m_portletConfig;

    private WpsStrutsInfo m_strutsInfo;

    private String m_strutsRoot = null;

    private TranscodingFilterConfigurator m_transcodingFilterConfigurator = null;

    private ServletConfig m_servletConfig = new ServletConfig() {
        public String getServletName() {
            return m_portletConfig.getName();
        }

        public ServletContext getServletContext() {
            return m_servletContext;
        }

        public String getInitParameter(String name) {
            return m_portletConfig.getInitParameter(name);
        }

        public Enumeration getInitParameterNames() {
            return m_portletConfig.getInitParameterNames();
        }
    };

    public WpsActionServlet(ServletContext servletContext, PortletConfig portletConfig,
            WpsStrutsInfo strutsInfo) {
        m_servletContext = servletContext;
        m_portletConfig = portletConfig;
        m_strutsInfo = strutsInfo;
    }

    public ServletConfig getServletConfig() {
        return m_servletConfig;
    }

    public ServletContext getServletContext() {
        return m_servletContext;
    }

    public String getInitParameter(String name) {
        return m_servletConfig.getInitParameter(name);
    }

    public Enumeration getInitParameterNames() {
        return m_servletConfig.getInitParameterNames();
    }

    public String getServletName() {
        return m_servletConfig.getServletName();
    }

    public PortletContext getPortletContext() {
        return m_portletConfig.getContext();
    }

    public WpsStrutsInfo getStrutsInfo() {
        return m_strutsInfo;
    }

    /**
     * The context root plus the Struts servlet mapping, or null when Struts found no mapping.
     */
    public String getStrutsRoot() {
        return m_strutsRoot;
    }

    public void setStrutsRoot(String strutsRoot) {
        m_strutsRoot = strutsRoot;
    }

    public TranscodingFilterConfigurator getTranscodingFilterConfigurator() {
        return m_transcodingFilterConfigurator;
    }

    public void setTranscodingFilterConfigurator(TranscodingFilterConfigurator configurator) {
        m_transcodingFilterConfigurator = configurator;
    }
}
