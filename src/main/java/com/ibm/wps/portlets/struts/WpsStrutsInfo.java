package com.ibm.wps.portlets.struts;

import javax.servlet.ServletContext;

/**
 * What the portlet knows of its Struts environment: the context root of the web application
 * and the servlet mapping of the Struts action servlet.
 */
public class WpsStrutsInfo {

    private ServletContext m_servletContext;

    private String m_contextRoot;

    private String m_strutsServletMapping = "*.do";

    /**
     * @param servletContext the servlet context Struts uses
     * @param contextRoot the context root, such as "/app"
     */
    public WpsStrutsInfo(ServletContext servletContext, String contextRoot) {
        m_servletContext = servletContext;
        m_contextRoot = contextRoot == null ? "" : contextRoot;
    }

    public ServletContext getServletContext() {
        return m_servletContext;
    }

    public String getContextRoot() {
        return m_contextRoot;
    }

    /**
     * The Struts servlet mapping, "*.do" unless the struts-servlet-mapping init parameter says
     * otherwise.
     */
    public String getStrutsServletMapping() {
        return m_strutsServletMapping;
    }

    public void setStrutsServletMapping(String strutsServletMapping) {
        m_strutsServletMapping = strutsServletMapping;
    }
}
