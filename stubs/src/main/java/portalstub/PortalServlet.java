/*
 * Stand-in for the portal server (see README, "stubs"): hosts one portlet the way a portal
 * declares it. It does not rebuild a portal; it only lets the portlet run.
 */
package portalstub;

import com.ibm.wps.portletservice.cachedstate.CachedStatePortletService;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import com.ibm.wps.portlet.filters.TranscodingFilterConfigurator;

import org.apache.jetspeed.portlet.Client;
import org.apache.jetspeed.portlet.DefaultPortletMessage;
import org.apache.jetspeed.portlet.Portlet;
import org.apache.jetspeed.portlet.PortletAdapter;
import org.apache.jetspeed.portlet.PortletConfig;
import org.apache.jetspeed.portlet.PortletContext;
import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletMessage;
import org.apache.jetspeed.portlet.PortletPageListener;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletSettings;
import org.apache.jetspeed.portlet.User;
import org.apache.jetspeed.portlet.event.ActionEvent;
import org.apache.jetspeed.portlet.event.ActionListener;
import org.apache.jetspeed.portlet.event.DefaultPortletAction;
import org.apache.jetspeed.portlet.event.MessageEvent;
import org.apache.jetspeed.portlet.event.MessageListener;
import org.apache.jetspeed.portlet.event.PortletAction;
import org.apache.jetspeed.portlet.service.ContentAccessService;

/**
 * The portal servlet. Declared in web.xml with these init parameters:
 * <ul>
 * <li><code>portlet-class</code>: the portlet to host;</li>
 * <li><code>portlet-name</code>: the portlet's name (default: the servlet name followed by
 * ".portlet"; the portlet is not the servlet that the URL mapping names);</li>
 * <li><code>concrete-portlet-name</code>: the concrete portlet's name (default: the servlet
 * name), which also gives the portlet's namescope;</li>
 * <li><code>setting.NAME</code>: the portlet setting NAME;</li>
 * <li><code>user.ID.roles</code>, <code>user.ID.groups</code>: a user and the comma separated
 * roles and groups it has;</li>
 * <li>every other init parameter is an init parameter of the portlet.</li>
 * </ul>
 * A request's parameters <code>portal.mode</code> (kept until changed), <code>portal.user</code>
 * (the signed-in user, kept until changed; empty signs out), <code>portal.action</code>,
 * <code>portal.message</code> (the text of a message from another portlet) and
 * <code>portal.messageClass</code> (a message of another portlet, of the named class, made with
 * its no-argument constructor) stand for what the portal page would do. The portal delivers the
 * action, then the message, then renders the portlet: beginPage, service, endPage.
 */
public class PortalServlet extends HttpServlet {

    public static final String MODE = "portal.mode";
    public static final String USER = "portal.user";
    public static final String ACTION = "portal.action";
    public static final String MESSAGE = "portal.message";
    public static final String MESSAGE_CLASS = "portal.messageClass";
    /** Every namescope starts with this. */
    public static final String NAMESCOPE_START = "PC_";

    /** Chooses the client for one request: "wml" a WML phone; anything else an HTML browser. */
    public static final String MARKUP = "portal.markup";

    static final Client HTML_CLIENT = client("html", "text/html");
    static final Client WML_CLIENT = client("wml", "text/vnd.wap.wml");

    private static Client client(final String markupName, final String mimeType) {
        return new Client() {
            public String getManufacturer() {
                return "any";
            }

            public String getMarkupName() {
                return markupName;
            }

            public String getMimeType() {
                return mimeType;
            }

            public String getModel() {
                return "browser";
            }

            public String getVersion() {
                return "4.0";
            }
        };
    }

    private PortletAdapter m_portlet = null;
    private PortletConfig m_portletConfig = null;
    private PortletSettings m_settings = null;
    private String m_concreteName = null;
    private final Map m_initParameters = new HashMap();
    private final Map m_settingValues = new HashMap();
    private final Map m_roles = new HashMap();
    private final Map m_groups = new HashMap();
    private String m_unavailable = null;
    private String m_portletName = null;

    public void init() throws ServletException {
        final ServletConfig config = getServletConfig();
        m_concreteName = config.getInitParameter("concrete-portlet-name");
        if (m_concreteName == null) {
            m_concreteName = config.getServletName();
        }
        m_portletName = config.getInitParameter("portlet-name");
        if (m_portletName == null) {
            m_portletName = config.getServletName() + ".portlet";
        }
        for (Enumeration e = config.getInitParameterNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            String value = config.getInitParameter(name);
            if (name.startsWith("setting.")) {
                m_settingValues.put(name.substring("setting.".length()), value);
            } else if (name.startsWith("user.") && name.endsWith(".roles")) {
                m_roles.put(name.substring(5, name.length() - 6), split(value));
            } else if (name.startsWith("user.") && name.endsWith(".groups")) {
                m_groups.put(name.substring(5, name.length() - 7), split(value));
            } else if (!name.equals("portlet-class") && !name.equals("concrete-portlet-name")
                    && !name.equals("portlet-name")) {
                m_initParameters.put(name, value);
            }
        }
        m_settings = new PortletSettings() {
            public String getAttribute(String name) {
                return (String) m_settingValues.get(name);
            }

            public Enumeration getAttributeNames() {
                return Collections.enumeration(m_settingValues.keySet());
            }

            public String getName() {
                return m_concreteName;
            }
        };
        final PortletContextImpl context = new PortletContextImpl(config.getServletContext());
        context.addService(CachedStatePortletService.class, new CachedStatePortletService());
        context.addService(ContentAccessService.class, new ContentAccessServiceImpl());
        m_portletConfig = new PortletConfig() {
            public PortletContext getContext() {
                return context;
            }

            public String getInitParameter(String name) {
                return (String) m_initParameters.get(name);
            }

            public Enumeration getInitParameterNames() {
                return Collections.enumeration(m_initParameters.keySet());
            }

            public String getName() {
                return m_portletName;
            }

            public String getServletName() {
                return m_portletName;
            }

            public ServletContext getServletContext() {
                return config.getServletContext();
            }
        };
        try {
            m_portlet = (PortletAdapter) newInstance(config.getInitParameter("portlet-class"));
            m_portlet.init(m_portletConfig);
            m_portlet.initConcrete(m_settings);
        } catch (PortletException ex) {
            m_unavailable = ex.getMessage();
            log("portlet " + m_concreteName + " is unavailable: " + m_unavailable, ex);
        } catch (Exception ex) {
            throw new ServletException(ex);
        }
    }

    public void destroy() {
        if (m_portlet != null && m_unavailable == null) {
            m_portlet.destroy(m_portletConfig);
        }
    }

    private static List split(String value) {
        List result = new ArrayList();
        String[] parts = value.split(",");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].trim().length() > 0) {
                result.add(parts[i].trim());
            }
        }
        return result;
    }

    /** The name prefix of this portlet's attributes and parameters on the HTTP request. */
    public String getNamescope() {
        return NAMESCOPE_START + m_concreteName + "_";
    }

    PortletSettings getPortletSettings() {
        return m_settings;
    }

    List getRoles(String user) {
        List roles = (List) m_roles.get(user);
        return roles == null ? Collections.EMPTY_LIST : roles;
    }

    /** The signed-in user: chosen by portal.user and kept in the session. */
    private User getUser(HttpServletRequest request) {
        HttpSession session = request.getSession(true);
        String key = getNamescope() + USER;
        String id = request.getParameter(USER);
        if (id != null) {
            session.setAttribute(key, id.length() == 0 ? null : id);
        }
        final String userId = (String) session.getAttribute(key);
        if (userId == null || !(m_roles.containsKey(userId) || m_groups.containsKey(userId))) {
            return null;
        }
        final List groups = (List) m_groups.get(userId);
        return new User() {
            public String getID() {
                return userId;
            }

            public String[] getGroupNames() {
                return groups == null ? new String[0] : (String[]) groups.toArray(new String[0]);
            }
        };
    }

    /** The mode: chosen by portal.mode and kept in the session; view at first. */
    private Portlet.Mode getMode(HttpServletRequest request) {
        HttpSession session = request.getSession(true);
        String key = getNamescope() + MODE;
        Portlet.Mode mode = Portlet.Mode.forName(request.getParameter(MODE));
        if (mode != null) {
            session.setAttribute(key, mode);
        }
        mode = (Portlet.Mode) session.getAttribute(key);
        return mode == null ? Portlet.Mode.VIEW : mode;
    }

    protected void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        request.setCharacterEncoding("UTF-8");
        response.setContentType("text/html; charset=UTF-8");
        if (m_unavailable != null) {
            response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
            writePage(response, "<p class=\"portlet-unavailable\">Portlet unavailable: "
                    + m_unavailable + "</p>");
            return;
        }
        Portlet.Mode mode = getMode(request);
        final PortletRequestImpl portletRequest =
                new PortletRequestImpl(request, this, mode, getUser(request));
        PortletResponseImpl portletResponse =
                new PortletResponseImpl(response, request, this, mode);
        try {
            final String action = request.getParameter(ACTION);
            if (action != null && m_portlet instanceof ActionListener) {
                ((ActionListener) m_portlet).actionPerformed(new ActionEvent() {
                    public PortletAction getAction() {
                        return new DefaultPortletAction(action);
                    }

                    public PortletRequest getRequest() {
                        return portletRequest;
                    }
                });
            }
            String message = request.getParameter(MESSAGE);
            if (message != null && m_portlet instanceof MessageListener) {
                deliver(new DefaultPortletMessage(message), portletRequest);
            }
            String messageClass = request.getParameter(MESSAGE_CLASS);
            if (messageClass != null && m_portlet instanceof MessageListener) {
                deliver((PortletMessage) newInstance(messageClass), portletRequest);
            }
            if (m_portlet instanceof PortletPageListener) {
                ((PortletPageListener) m_portlet).beginPage(portletRequest, portletResponse);
            }
            m_portlet.service(portletRequest, portletResponse);
            if (m_portlet instanceof PortletPageListener) {
                ((PortletPageListener) m_portlet).endPage(portletRequest, portletResponse);
            }
        } catch (PortletException ex) {
            log("portlet " + m_concreteName + " failed", ex);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            writePage(response, "<p class=\"portlet-error\">Portlet error: " + ex.getMessage()
                    + "</p>");
            return;
        }
        // The time of the portlet's page, known once it is rendered, tells caches its age.
        long lastModified = m_portlet.getLastModified(portletRequest);
        if (lastModified >= 0) {
            response.setDateHeader("Last-Modified", lastModified);
        }
        writePage(response, transcode(portletRequest, portletResponse.getMarkup()));
    }

    /**
     * The portal's transcoding filter, for a request the portlet pointed it at: transforms the
     * portlet's markup with the stylesheet the TranscodingFilterXSLFile (a stream) or
     * TranscodingFilterXSLURL (a URL or context path) request attribute gives, with the entries
     * of TranscodingFilterPreferenceMap as stylesheet parameters, and adds the markup of
     * TranscodingFilterAnnotationStream (written in the platform's charset) after it.
     */
    private String transcode(PortletRequest request, String markup)
            throws IOException, ServletException {
        if (request.getAttribute(TranscodingFilterConfigurator.TARGET) == null) {
            return markup;
        }
        InputStream xslFile = (InputStream) request.getAttribute("TranscodingFilterXSLFile");
        String xslUrl = (String) request.getAttribute("TranscodingFilterXSLURL");
        if (xslFile != null || xslUrl != null) {
            try {
                Transformer transformer = TransformerFactory.newInstance().newTransformer(
                        xslFile != null ? new StreamSource(xslFile) : new StreamSource(
                                xslUrl.startsWith("/") ? getServletContext().getResource(xslUrl)
                                        .toString() : xslUrl));
                Map preferences = (Map) request.getAttribute("TranscodingFilterPreferenceMap");
                if (preferences != null) {
                    for (Iterator i = preferences.entrySet().iterator(); i.hasNext();) {
                        Map.Entry entry = (Map.Entry) i.next();
                        transformer.setParameter((String) entry.getKey(), entry.getValue());
                    }
                }
                StringWriter result = new StringWriter();
                transformer.transform(new StreamSource(new StringReader(markup)),
                        new StreamResult(result));
                markup = result.toString();
            } catch (TransformerException ex) {
                throw new ServletException(ex);
            } finally {
                if (xslFile != null) {
                    xslFile.close();
                }
            }
        }
        InputStream annotation = (InputStream) request.getAttribute(
                "TranscodingFilterAnnotationStream");
        if (annotation != null) {
            markup += new Scanner(annotation).useDelimiter("\\A").next();
        }
        return markup;
    }

    private static Object newInstance(String className) throws ServletException {
        try {
            return Thread.currentThread().getContextClassLoader().loadClass(className)
                    .newInstance();
        } catch (Exception ex) {
            throw new ServletException(ex);
        }
    }

    /** Hands a message to the portlet, as the portal does for a message of another portlet. */
    public void deliver(final PortletMessage message, final PortletRequest request)
            throws PortletException {
        ((MessageListener) m_portlet).messageReceived(new MessageEvent() {
            public PortletMessage getMessage() {
                return message;
            }

            public PortletRequest getRequest() {
                return request;
            }
        });
    }

    private void writePage(HttpServletResponse response, String markup) throws IOException {
        PrintWriter out = response.getWriter();
        out.print("<html><head><title>" + m_concreteName + "</title></head><body>\n");
        out.print(markup);
        out.print("\n</body></html>\n");
        out.flush();
    }
}
