package com.ibm.wps.portlets.struts.plugins;

import com.ibm.wps.portlets.struts.IViewCommand;
import com.ibm.wps.portlets.struts.WpsStrutsUtil;

import javax.servlet.ServletContext;

import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;

/**
 * Keeps each user's view commands. One factory is installed per servlet context: a
 * "wps_struts_plugin_CommandManagerFactory" plug-in object, or the session manager.
 * A command is kept under a prefix, by default the prefix of the request.
 */
public abstract class CommandManagerFactory {

    /** The servlet context attribute that holds the installed factory. */
    private static final String FACTORY = "wps_struts_plugin_CommandManagerFactory";

    /**
     * The factory installed for the servlet context, or null.
     */
    public static CommandManagerFactory getFactory(ServletContext servletContext) {
        return (CommandManagerFactory) servletContext.getAttribute(FACTORY);
    }

    /**
     * Installs the factory for the servlet context.
     */
    public static void setFactory(ServletContext servletContext, CommandManagerFactory factory) {
        servletContext.setAttribute(FACTORY, factory);
    }

    /**
     * The default prefix of the request's command: the same as WpsStrutsUtil.getCommandsPrefix,
     * so that a command saved with an explicit prefix is found without one.
     */
    public String getCommandPrefix(PortletRequest request) throws PortletException {
        return WpsStrutsUtil.getCommandsPrefix(request);
    }

    public abstract IViewCommand getCommand(PortletRequest request, PortletResponse response)
            throws PortletException;

    public abstract IViewCommand getCommand(PortletRequest request, PortletResponse response,
            String commandsPrefix) throws PortletException;

    public abstract void setCommand(PortletRequest request, PortletResponse response,
            IViewCommand command) throws PortletException;

    public abstract void setCommand(PortletRequest request, PortletResponse response,
            IViewCommand command, String commandsPrefix) throws PortletException;

    public abstract void removeCommand(PortletRequest request, PortletResponse response,
            String commandsPrefix) throws PortletException;
}
