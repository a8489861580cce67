package com.ibm.wps.portlets.struts;

import com.ibm.wps.struts.common.ModuleContext;

import javax.servlet.ServletContext;
import javax.servlet.jsp.PageContext;

import org.apache.jetspeed.portlet.PortletContext;

/**
 * Tells a view command where it runs: the portlet context, the module, the servlet context and,
 * when a JSP runs the command, the JSP's page context.
 */
public class ViewCommandExecutionContext {

    private PortletContext m_portletContext;

    private ModuleContext m_moduleContext;

    private ServletContext m_servletContext;

    private PageContext m_pageContext;

    public ViewCommandExecutionContext(PortletContext portletContext,
            ModuleContext moduleContext, ServletContext servletContext) {
        this(portletContext, moduleContext, servletContext, null);
    }

    /**
     * With a page context, includes go through the page context.
     */
    public ViewCommandExecutionContext(PortletContext portletContext,
            ModuleContext moduleContext, ServletContext servletContext, PageContext pageContext) {
        m_portletContext = portletContext;
        m_moduleContext = moduleContext;
        m_servletContext = servletContext;
        m_pageContext = pageContext;
    }

    /**
     * The portlet context, or null when the action servlet supplies none.
     */
    public PortletContext getPortletContext() {
        return m_portletContext;
    }

    public ModuleContext getModuleContext() {
        return m_moduleContext;
    }

    public void setModuleContext(ModuleContext moduleContext) {
        m_moduleContext = moduleContext;
    }

    public ServletContext getServletContext() {
        return m_servletContext;
    }

    /**
     * The page context of the JSP that runs the command, or null.
     */
    public PageContext getPageContext() {
        return m_pageContext;
    }
}
