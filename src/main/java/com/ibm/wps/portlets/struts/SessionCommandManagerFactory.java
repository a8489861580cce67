/*
 * Stores and fetches view commands as portlet session attributes keyed by the command prefix
 * passed through WpsStrutsUtil.encodeName. The getCommand and setCommand forms without a prefix
 * use getCommandPrefix(request), and the other methods take the prefix from the caller. Every
 * method builds its session key through getKey.
 */
package com.ibm.wps.portlets.struts;

import com.ibm.wps.portlets.struts.plugins.CommandManagerFactory;

import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.PortletSession;

/**
 * The default command manager: it keeps each user's view commands in the portlet session, under
 * the command prefix encoded for the portlet, the keys MapCommandManagerFactory uses.
 */
public class SessionCommandManagerFactory extends CommandManagerFactory {

    public SessionCommandManagerFactory() {
        super();
    }

    public IViewCommand getCommand(PortletRequest request, PortletResponse response)
            throws PortletException {
        return getCommand(request, response, getCommandPrefix(request));
    }

    public IViewCommand getCommand(PortletRequest request, PortletResponse response,
            String commandsPrefix) throws PortletException {
        PortletSession session = request.getPortletSession();
        // A missing session yields null rather than an exception, since nothing can have been
        // stored.
        return session == null
                ? null : (IViewCommand) session.getAttribute(getKey(request, commandsPrefix));
    }

    public void setCommand(PortletRequest request, PortletResponse response,
            IViewCommand command) throws PortletException {
        setCommand(request, response, command, getCommandPrefix(request));
    }

    public void setCommand(PortletRequest request, PortletResponse response,
            IViewCommand command, String commandsPrefix) throws PortletException {
        // Unlike get and remove there is no null check here, so setting a command needs
        // getPortletSession() to return a session.
        request.getPortletSession().setAttribute(getKey(request, commandsPrefix), command);
    }

    public void removeCommand(PortletRequest request, PortletResponse response,
            String commandsPrefix) throws PortletException {
        PortletSession session = request.getPortletSession();
        // Without a session there is nothing to remove, so the call does nothing.
        if (session != null) {
            session.removeAttribute(getKey(request, commandsPrefix));
        }
    }

    /**
     * The session key of the prefix: the prefix encoded for the portlet.
     */
    protected String getKey(PortletRequest request, String commandsPrefix) {
        // Overriding this changes the key used by every get, set and remove call at once, keeping
        // them consistent.
        return WpsStrutsUtil.encodeName(request, commandsPrefix);
    }
}
