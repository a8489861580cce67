/*
 * Stand-in for the portal server's portlet API (see README, "stubs"): only the members the
 * framework calls, so the framework builds and runs without a portal.
 */
package org.apache.jetspeed.portlet;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;

import org.apache.jetspeed.portlet.service.PortletService;
import org.apache.jetspeed.portlet.service.PortletServiceNotFoundException;
import org.apache.jetspeed.portlet.service.PortletServiceUnavailableException;

/** The portlet application as the portal shows it to a portlet. */
public interface PortletContext {
    Object getAttribute(String name);
    Enumeration getAttributeNames();
    String getInitParameter(String name);
    Enumeration getInitParameterNames();
    PortletLog getLog();
    RequestDispatcher getRequestDispatcher(String path);
    PortletService getService(Class service)
            throws PortletServiceNotFoundException, PortletServiceUnavailableException;
    void include(String path, PortletRequest request, PortletResponse response)
            throws IOException, ServletException;
}
