package com.ibm.wps.struts.common;

import javax.servlet.ServletContext;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.config.ModuleConfig;

/**
 * A Struts module of the web application: the servlet context and the module prefix. Contexts
 * are created anew on every call, so the objects stored through a context are kept as servlet
 * context attributes under the module prefix, and every context of the same module sees them.
 */
public class ModuleContext {

    private static final String ATTRIBUTE_PREFIX = "com.ibm.wps.struts.common.ModuleContext";

    private ServletContext m_servletContext;

    private String m_prefix;

    /**
     * The module of the prefix; "" is the default module.
     */
    public ModuleContext(ServletContext servletContext, String prefix) {
        m_servletContext = servletContext;
        m_prefix = prefix == null ? "" : prefix;
    }

    /**
     * The module of the configuration; a null configuration is the default module.
     */
    public ModuleContext(ActionServlet servlet, ModuleConfig config) {
        this(servlet.getServletContext(), config == null ? "" : config.getPrefix());
    }

    public ServletContext getServletContext() {
        return m_servletContext;
    }

    public String getPrefix() {
        return m_prefix;
    }

    /**
     * Switches the context to another module.
     */
    public void setPrefix(String prefix) {
        m_prefix = prefix == null ? "" : prefix;
    }

    /**
     * The object stored for this module under the key, or null.
     */
    public Object getObject(String key) {
        return m_servletContext.getAttribute(getAttributeName(key));
    }

    /**
     * Stores an object for this module under the key.
     */
    public void storeObject(String key, Object value) {
        m_servletContext.setAttribute(getAttributeName(key), value);
    }

    private String getAttributeName(String key) {
        return ATTRIBUTE_PREFIX + "[" + m_prefix + "]." + key;
    }
}
