/*
 * Wraps a servlet context so that attribute writes and removals use the name with a per-portlet
 * prefix, while reads try the prefixed name first and fall back to the plain one. Listing
 * attribute names strips this portlet's prefix, so a prefixed name and a plain name that are the
 * same after stripping appear once. Every other method passes straight through to the wrapped
 * context, so init parameters, resources, dispatchers, registrations, listeners and session
 * settings are those of the whole web application.
 */
package com.ibm.wps.portlets.struts;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterRegistration;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;
import javax.servlet.SessionCookieConfig;
import javax.servlet.descriptor.JspConfigDescriptor;

import org.apache.jetspeed.portlet.PortletConfig;

/**
 * A namescoped servlet context: the attributes a portlet sets are kept under a name prefix of
 * its own, so that two portlets of one web application keep their context attributes, Struts'
 * configuration among them, apart. A name the portlet has not set is read from the web
 * application. Everything else is the web application's.
 */
public class ServletContextWrapper implements ServletContext {

    /**
     * The wrapped context; every call ends here, and only the attribute calls have their name
     * rewritten.
     */
    private ServletContext m_servletContext;

    /**
     * Prefix put in front of each attribute name written or removed; for a portlet named "Greet",
     * attribute "x" is stored as "spf_Greet.x".
     */
    private String m_namescope;

    public ServletContextWrapper(ServletContext servletContext, PortletConfig portletConfig) {
        m_servletContext = servletContext;
        // The prefix depends only on the portlet configuration's name, so two wrappers built with
        // the same portlet name share their attributes.
        m_namescope = "spf_" + portletConfig.getName() + ".";
    }

    public Object getAttribute(String name) {
        // A prefixed value hides a plain one of the same name; when the prefixed lookup yields
        // null, because it was never set or was removed, the plain web-application attribute is
        // returned instead, or null if neither exists.
        Object value = m_servletContext.getAttribute(m_namescope + name);
        return value != null ? value : m_servletContext.getAttribute(name);
    }

    /**
     * A name carrying this prefix is listed without it, so "spf_Greet.x" lists as "x"; the set
     * drops the second "x" when a plain "x" also exists and keeps the order of first appearance.
     * Names with another portlet's prefix are listed unchanged.
     */
    public Enumeration getAttributeNames() {
        Set names = new LinkedHashSet();
        for (Enumeration e = m_servletContext.getAttributeNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            names.add(name.startsWith(m_namescope) ? name.substring(m_namescope.length()) : name);
        }
        return Collections.enumeration(names);
    }

    /**
     * Always writes under the prefix, so a portlet never replaces the plain web-application
     * attribute; a null value is passed on with the prefixed name, which the servlet API treats as
     * a removal.
     */
    public void setAttribute(String name, Object value) {
        m_servletContext.setAttribute(m_namescope + name, value);
    }

    /**
     * Only the prefixed entry is removed; a plain attribute of the same name stays and becomes
     * visible again through getAttribute.
     */
    public void removeAttribute(String name) {
        m_servletContext.removeAttribute(m_namescope + name);
    }

    public String getContextPath() {
        return m_servletContext.getContextPath();
    }

    public ServletContext getContext(String uripath) {
        return m_servletContext.getContext(uripath);
    }

    public int getMajorVersion() {
        return m_servletContext.getMajorVersion();
    }

    public int getMinorVersion() {
        return m_servletContext.getMinorVersion();
    }

    public int getEffectiveMajorVersion() {
        return m_servletContext.getEffectiveMajorVersion();
    }

    public int getEffectiveMinorVersion() {
        return m_servletContext.getEffectiveMinorVersion();
    }

    public String getMimeType(String file) {
        return m_servletContext.getMimeType(file);
    }

    public Set getResourcePaths(String path) {
        return m_servletContext.getResourcePaths(path);
    }

    public URL getResource(String path) throws MalformedURLException {
        return m_servletContext.getResource(path);
    }

    public InputStream getResourceAsStream(String path) {
        return m_servletContext.getResourceAsStream(path);
    }

    /**
     * Paths are not rewritten, so resources and dispatchers resolve against the web application,
     * not a per-portlet location.
     */
    public RequestDispatcher getRequestDispatcher(String path) {
        return m_servletContext.getRequestDispatcher(path);
    }

    public RequestDispatcher getNamedDispatcher(String name) {
        return m_servletContext.getNamedDispatcher(name);
    }

    public Servlet getServlet(String name) throws ServletException {
        return m_servletContext.getServlet(name);
    }

    public Enumeration getServlets() {
        return m_servletContext.getServlets();
    }

    public Enumeration getServletNames() {
        return m_servletContext.getServletNames();
    }

    public void log(String message) {
        m_servletContext.log(message);
    }

    /**
     * This overload takes the exception first; it is forwarded to log(String, Throwable) with the
     * arguments swapped into that order.
     */
    public void log(Exception exception, String message) {
        m_servletContext.log(message, exception);
    }

    public void log(String message, Throwable throwable) {
        m_servletContext.log(message, throwable);
    }

    public String getRealPath(String path) {
        return m_servletContext.getRealPath(path);
    }

    public String getServerInfo() {
        return m_servletContext.getServerInfo();
    }

    /**
     * Init parameters are not namescoped, so each portlet reads the same context parameters of the
     * web application.
     */
    public String getInitParameter(String name) {
        return m_servletContext.getInitParameter(name);
    }

    public Enumeration getInitParameterNames() {
        return m_servletContext.getInitParameterNames();
    }

    /**
     * Sets the parameter for the whole web application rather than for this portlet; the wrapped
     * context decides whether the call succeeds.
     */
    public boolean setInitParameter(String name, String value) {
        return m_servletContext.setInitParameter(name, value);
    }

    public String getServletContextName() {
        return m_servletContext.getServletContextName();
    }

    public ServletRegistration.Dynamic addServlet(String name, String className) {
        return m_servletContext.addServlet(name, className);
    }

    public ServletRegistration.Dynamic addServlet(String name, Servlet servlet) {
        return m_servletContext.addServlet(name, servlet);
    }

    public ServletRegistration.Dynamic addServlet(String name, Class servletClass) {
        return m_servletContext.addServlet(name, servletClass);
    }

    public ServletRegistration.Dynamic addJspFile(String name, String jspFile) {
        return m_servletContext.addJspFile(name, jspFile);
    }

    public Servlet createServlet(Class type) throws ServletException {
        return m_servletContext.createServlet(type);
    }

    public ServletRegistration getServletRegistration(String name) {
        return m_servletContext.getServletRegistration(name);
    }

    public Map getServletRegistrations() {
        return m_servletContext.getServletRegistrations();
    }

    public FilterRegistration.Dynamic addFilter(String name, String className) {
        return m_servletContext.addFilter(name, className);
    }

    public FilterRegistration.Dynamic addFilter(String name, Filter filter) {
        return m_servletContext.addFilter(name, filter);
    }

    public FilterRegistration.Dynamic addFilter(String name, Class filterClass) {
        return m_servletContext.addFilter(name, filterClass);
    }

    public Filter createFilter(Class type) throws ServletException {
        return m_servletContext.createFilter(type);
    }

    public FilterRegistration getFilterRegistration(String name) {
        return m_servletContext.getFilterRegistration(name);
    }

    public Map getFilterRegistrations() {
        return m_servletContext.getFilterRegistrations();
    }

    public SessionCookieConfig getSessionCookieConfig() {
        return m_servletContext.getSessionCookieConfig();
    }

    public void setSessionTrackingModes(Set modes) {
        m_servletContext.setSessionTrackingModes(modes);
    }

    public Set getDefaultSessionTrackingModes() {
        return m_servletContext.getDefaultSessionTrackingModes();
    }

    public Set getEffectiveSessionTrackingModes() {
        return m_servletContext.getEffectiveSessionTrackingModes();
    }

    public void addListener(String className) {
        m_servletContext.addListener(className);
    }

    public void addListener(EventListener listener) {
        m_servletContext.addListener(listener);
    }

    public void addListener(Class listenerClass) {
        m_servletContext.addListener(listenerClass);
    }

    public EventListener createListener(Class type) throws ServletException {
        return m_servletContext.createListener(type);
    }

    public JspConfigDescriptor getJspConfigDescriptor() {
        return m_servletContext.getJspConfigDescriptor();
    }

    /**
     * Classes load through the web application's class loader, shared by all portlets of the
     * application.
     */
    public ClassLoader getClassLoader() {
        return m_servletContext.getClassLoader();
    }

    public void declareRoles(String[] roles) {
        m_servletContext.declareRoles(roles);
    }

    public String getVirtualServerName() {
        return m_servletContext.getVirtualServerName();
    }

    public int getSessionTimeout() {
        return m_servletContext.getSessionTimeout();
    }

    /**
     * Session settings such as this timeout change for every portlet of the web application, not
     * just the one owning this wrapper.
     */
    public void setSessionTimeout(int timeout) {
        m_servletContext.setSessionTimeout(timeout);
    }

    public String getRequestCharacterEncoding() {
        return m_servletContext.getRequestCharacterEncoding();
    }

    public void setRequestCharacterEncoding(String encoding) {
        m_servletContext.setRequestCharacterEncoding(encoding);
    }

    public String getResponseCharacterEncoding() {
        return m_servletContext.getResponseCharacterEncoding();
    }

    public void setResponseCharacterEncoding(String encoding) {
        m_servletContext.setResponseCharacterEncoding(encoding);
    }
}
