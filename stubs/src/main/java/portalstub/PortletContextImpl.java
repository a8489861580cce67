/*
 * Stand-in for the portal server (see README, "stubs"): the portlet application's context.
 */
package portalstub;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.jetspeed.portlet.PortletContext;
import org.apache.jetspeed.portlet.PortletLog;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.service.PortletService;
import org.apache.jetspeed.portlet.service.PortletServiceNotFoundException;

/**
 * The web application as the portlet sees it: its attributes and init parameters, includes
 * through the servlet container, the log, and the portal's services.
 */
public class PortletContextImpl implements PortletContext {

    private final ServletContext m_servletContext;
    private final Map m_services = new HashMap();

    public PortletContextImpl(ServletContext servletContext) {
        m_servletContext = servletContext;
    }

    /**
     * Offers a portal service to the portlet under its type.
     */
    public void addService(Class type, PortletService service) {
        m_services.put(type, service);
    }

    public Object getAttribute(String name) {
        return m_servletContext.getAttribute(name);
    }

    public Enumeration getAttributeNames() {
        return m_servletContext.getAttributeNames();
    }

    public String getInitParameter(String name) {
        return m_servletContext.getInitParameter(name);
    }

    public Enumeration getInitParameterNames() {
        return m_servletContext.getInitParameterNames();
    }

    public PortletLog getLog() {
        return new PortletLog() {
            public void info(String text) {
                m_servletContext.log(text);
            }

            public void error(String text, Throwable cause) {
                m_servletContext.log(text, cause);
            }
        };
    }

    /** A dispatcher to the resource of the web application at the path, or null if none is. */
    public RequestDispatcher getRequestDispatcher(String path) {
        try {
            if (m_servletContext.getResource(path.split("\\?")[0]) == null) {
                return null;
            }
        } catch (MalformedURLException ex) {
            return null;
        }
        return m_servletContext.getRequestDispatcher(path);
    }

    public PortletService getService(Class service) throws PortletServiceNotFoundException {
        PortletService result = (PortletService) m_services.get(service);
        if (result == null) {
            throw new PortletServiceNotFoundException(service.getName());
        }
        return result;
    }

    public void include(String path, PortletRequest request, PortletResponse response)
            throws IOException, ServletException {
        RequestDispatcher dispatcher = m_servletContext.getRequestDispatcher(path);
        if (dispatcher == null) {
            throw new ServletException("no resource " + path);
        }
        dispatcher.include(request, response);
    }
}
