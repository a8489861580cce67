/*
 * Stand-in for the portal server (see README, "stubs"): the request the stand-in portal hands
 * to its portlet.
 */
package portalstub;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

import org.apache.jetspeed.portlet.Client;
import org.apache.jetspeed.portlet.Portlet;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletSession;
import org.apache.jetspeed.portlet.PortletSettings;
import org.apache.jetspeed.portlet.User;

/**
 * A portlet request over the HTTP request. Like a portal, it keeps the portlet's request
 * attributes and URI parameters on the HTTP request under the portlet's namescope, a name
 * prefix of its own; parameters without a namescope (a posted form's fields) are seen as well.
 */
public class PortletRequestImpl extends HttpServletRequestWrapper implements PortletRequest {

    private final PortalServlet m_portal;
    private final Portlet.Mode m_mode;
    private final User m_user;

    public PortletRequestImpl(HttpServletRequest request, PortalServlet portal,
            Portlet.Mode mode, User user) {
        super(request);
        m_portal = portal;
        m_mode = mode;
        m_user = user;
    }

    private String getNamescope() {
        return m_portal.getNamescope();
    }

    public Client getClient() {
        return "wml".equals(getRequest().getParameter(PortalServlet.MARKUP))
                ? PortalServlet.WML_CLIENT : PortalServlet.HTML_CLIENT;
    }

    public Portlet.Mode getMode() {
        return m_mode;
    }

    public PortletSession getPortletSession() {
        final HttpSession session = getSession(true);
        return (PortletSession) Proxy.newProxyInstance(PortletSession.class.getClassLoader(),
                new Class[]{PortletSession.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args)
                            throws Throwable {
                        return method.invoke(session, args);
                    }
                });
    }

    public PortletSettings getPortletSettings() {
        return m_portal.getPortletSettings();
    }

    public User getUser() {
        return m_user;
    }

    public String getRemoteUser() {
        return m_user == null ? null : m_user.getID();
    }

    public boolean isUserInRole(String role) {
        return m_user != null && m_portal.getRoles(m_user.getID()).contains(role);
    }

    /**
     * The name of the attribute on the HTTP request: the container's own attributes
     * (javax.servlet.*, such as those of an include) are not namescoped.
     */
    private String scoped(String name) {
        return name.startsWith("javax.servlet.") ? name : getNamescope() + name;
    }

    public Object getAttribute(String name) {
        Object value = super.getAttribute(scoped(name));
        return value != null ? value : super.getAttribute(name);
    }

    public void setAttribute(String name, Object value) {
        super.setAttribute(scoped(name), value);
    }

    public void removeAttribute(String name) {
        super.removeAttribute(scoped(name));
    }

    public Enumeration getAttributeNames() {
        return Collections.enumeration(unscopedNames(super.getAttributeNames()));
    }

    public String getParameter(String name) {
        String[] values = getParameterValues(name);
        return values == null || values.length == 0 ? null : values[0];
    }

    /** The namescoped parameter of the name, else the one without a namescope. */
    public String[] getParameterValues(String name) {
        String[] values = super.getParameterValues(getNamescope() + name);
        if (values == null && !name.startsWith(PortalServlet.NAMESCOPE_START)
                && !name.startsWith("portal.")) {
            values = super.getParameterValues(name);
        }
        return values;
    }

    public Enumeration getParameterNames() {
        return Collections.enumeration(getParameterMap().keySet());
    }

    /** The portlet's parameters: the namescoped ones without their namescope, then the others. */
    public Map getParameterMap() {
        Map result = new HashMap();
        Map all = super.getParameterMap();
        for (Iterator i = all.keySet().iterator(); i.hasNext();) {
            String name = (String) i.next();
            if (!name.startsWith(PortalServlet.NAMESCOPE_START) && !name.startsWith("portal.")) {
                result.put(name, all.get(name));
            }
        }
        for (Iterator i = all.keySet().iterator(); i.hasNext();) {
            String name = (String) i.next();
            if (name.startsWith(getNamescope())) {
                result.put(name.substring(getNamescope().length()), all.get(name));
            }
        }
        return result;
    }

    private Set unscopedNames(Enumeration names) {
        Set result = new LinkedHashSet();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            if (name.startsWith(getNamescope())) {
                result.add(name.substring(getNamescope().length()));
            } else if (!name.startsWith(PortalServlet.NAMESCOPE_START)) {
                result.add(name);
            }
        }
        return result;
    }
}
