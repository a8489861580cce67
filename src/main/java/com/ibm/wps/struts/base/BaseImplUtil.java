package com.ibm.wps.struts.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.jetspeed.portlet.Portlet;
import org.apache.jetspeed.portlet.PortletConfig;
import org.apache.jetspeed.portlet.PortletContext;
import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.User;
import org.w3c.dom.NodeList;

/**
 * The framework's bridge to the portal: it wraps the portal's request and response, keeps the
 * request and response of the current thread, and knows how names, paths and files are found.
 */
public class BaseImplUtil {

    /**
     * The release of this base implementation; the framework expects at least its own release.
     */
    private static final int BASE_RELEASE_NUMBER = 1;

    /** Request attribute that holds the portlet response set up for the request. */
    private static final String PORTLET_RESPONSE = "spf_PortletResponse";

    /** The characters that encode escapes in an action path. */
    private static final String ENCODED_CHARACTERS = "%?&=#+ ";

    /** The terms a search path may name. */
    private static final List SEARCH_TERMS = Arrays.asList(new String[]{
        "mode", "markupname", "locale", "model", "manufacturer", "version"});

    private static ThreadLocal s_currentRequest = new ThreadLocal();

    private static ThreadLocal s_currentResponse = new ThreadLocal();

    private static ThreadLocal s_currentConfig = new ThreadLocal();

    public static int getBaseReleaseNumber() {
        return BASE_RELEASE_NUMBER;
    }

    /**
     * The context root of the portlet application, such as "/app"; "" for the root context.
     */
    public static String getContextRoot(PortletConfig portletConfig) {
        return portletConfig.getServletContext().getContextPath();
    }

    /**
     * Makes the request and response the current ones of this thread.
     */
    public static void setup(PortletRequest request, PortletResponse response,
            PortletConfig config) {
        s_currentRequest.set(request);
        s_currentResponse.set(response);
        s_currentConfig.set(config);
        request.setAttribute(PORTLET_RESPONSE, response);
    }

    public static PortletRequest getCurrentPortletRequest() {
        return (PortletRequest) s_currentRequest.get();
    }

    public static PortletResponse getCurrentPortletResponse() {
        return (PortletResponse) s_currentResponse.get();
    }

    /**
     * Wraps the portal's request so that the framework can change its parameters.
     */
    public static PortletRequest createPortletRequestWrapper(PortletRequest request) {
        return new StrutsPortletRequestWrapper(request);
    }

    /**
     * The framework's wrapper in the request's chain of wrappers, or null.
     */
    private static StrutsPortletRequestWrapper getWrapper(ServletRequest request) {
        while (request != null) {
            if (request instanceof StrutsPortletRequestWrapper) {
                return (StrutsPortletRequestWrapper) request;
            }
            request = request instanceof ServletRequestWrapper
                    ? ((ServletRequestWrapper) request).getRequest() : null;
        }
        return null;
    }

    /**
     * Adds parameters (String or String[] values) to a wrapped request.
     */
    public static void addParameters(PortletRequest request, Map parameters) {
        StrutsPortletRequestWrapper wrapper = getWrapper(request);
        if (wrapper != null && parameters != null) {
            wrapper.addParameters(parameters);
        }
    }

    /**
     * The request's current parameters.
     */
    public static Map getParameterMap(PortletRequest request) {
        return request.getParameterMap();
    }

    /**
     * Replaces the parameters of a wrapped request; a null map changes nothing.
     */
    public static void setParameterMap(PortletRequest request, Map parameters) {
        StrutsPortletRequestWrapper wrapper = getWrapper(request);
        if (wrapper != null && parameters != null) {
            wrapper.setParameterMap(parameters);
        }
    }

    /**
     * A response for a phase whose output is not shown: what is written to it is dropped.
     */
    public static PortletResponse createPseudoResponse(final PortletRequest request,
            boolean discardOutput) {
        final Map state = new HashMap();
        return (PortletResponse) Proxy.newProxyInstance(BaseImplUtil.class.getClassLoader(),
                new Class[]{PortletResponse.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        if (name.equals("getWriter")) {
                            return new PrintWriter(new Writer() {
                                public void write(char[] buffer, int offset, int length) {
                                }

                                public void flush() {
                                }

                                public void close() {
                                }
                            });
                        } else if (name.equals("getOutputStream")) {
                            return new ServletOutputStream() {
                                public void write(int b) {
                                }

                                public boolean isReady() {
                                    return true;
                                }

                                public void setWriteListener(WriteListener listener) {
                                }
                            };
                        } else if (name.startsWith("set") && args != null && args.length == 1) {
                            state.put(name.substring(3), args[0]);
                            return null;
                        } else if (name.equals("getLocale")) {
                            Locale locale = (Locale) state.get("Locale");
                            return locale != null ? locale : request.getLocale();
                        } else if (name.equals("getContentType")) {
                            return state.get("ContentType");
                        } else if (name.equals("getCharacterEncoding")) {
                            return "UTF-8";
                        } else if (name.equals("createURI")) {
                            PortletResponse current = getPortletResponse(request);
                            return current == null ? null : current.createURI();
                        } else if (name.startsWith("encode")) {
                            return args[0];
                        } else if (name.equals("getHeaderNames") || name.equals("getHeaders")) {
                            return Collections.EMPTY_LIST;
                        } else if (name.equals("getStatus")) {
                            return new Integer(HttpServletResponse.SC_OK);
                        } else if (name.equals("hashCode")) {
                            return new Integer(System.identityHashCode(proxy));
                        } else if (name.equals("equals")) {
                            return Boolean.valueOf(proxy == args[0]);
                        } else if (name.equals("toString")) {
                            return "PseudoPortletResponse@" + System.identityHashCode(proxy);
                        }
                        Class type = method.getReturnType();
                        if (type == boolean.class) {
                            return Boolean.FALSE;
                        } else if (type == int.class) {
                            return new Integer(0);
                        }
                        return null;
                    }
                });
    }

    /**
     * Wraps a response so that an error sent on it is recorded in the request.
     */
    public static PortletResponse wrapPortletResponse(PortletResponse response,
            PortletRequest request) {
        return new StrutsPortletResponseWrapper(response, request);
    }

    /**
     * Encodes an action path, query string included, for the spf_strutsAction parameter.
     */
    public static String encode(String path, PortletRequest request) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (ENCODED_CHARACTERS.indexOf(c) != -1) {
                result.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Decodes what encode made; a path that was never encoded comes back unchanged.
     */
    public static String decode(String path, PortletRequest request) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c == '%' && i + 2 < path.length()
                    && Character.digit(path.charAt(i + 1), 16) != -1
                    && Character.digit(path.charAt(i + 2), 16) != -1) {
                result.append((char) Integer.parseInt(path.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Whether the web application holds the file of the path (its query string left aside).
     */
    public static boolean exists(ServletContext servletContext, String path)
            throws MalformedURLException {
        String file = path;
        int query = file.indexOf('?');
        if (query != -1) {
            file = file.substring(0, query);
        }
        return file.startsWith("/") && servletContext.getResource(file) != null;
    }

    /**
     * The path if its file exists in the web application, else null.
     */
    public static String findFile(String uri, PortletRequest request,
            ServletContext servletContext) throws PortletException {
        try {
            return exists(servletContext, uri) ? uri : null;
        } catch (MalformedURLException ex) {
            return null;
        }
    }

    /**
     * The path of the file found along the search path: first under the folders the search path
     * gives for the request, most specific first, then the path itself; null when none exists.
     */
    public static String findFile(String uri, PortletRequest request,
            ServletContext servletContext, ArrayList searchPath, HashMap modeMappings)
            throws PortletException {
        String path = uri.startsWith("/") ? uri : "/" + uri;
        ClientPathDispenser dispenser = new ClientPathDispenser(searchPath,
                getPortletMode(request), request, null, modeMappings);
        while (dispenser.hasNext()) {
            String found = findFile(dispenser.next() + path, request, servletContext);
            if (found != null) {
                return found;
            }
        }
        return findFile(path, request, servletContext);
    }

    /**
     * The PortletContext form of the search: the files are those of the current portlet's web
     * application.
     */
    public static String findFile(String uri, PortletRequest request,
            PortletContext portletContext, ArrayList searchPath, HashMap modeMappings)
            throws PortletException {
        PortletConfig config = (PortletConfig) s_currentConfig.get();
        if (config == null) {
            return null;
        }
        return findFile(uri, request, config.getServletContext(), searchPath, modeMappings);
    }

    /**
     * Includes the file found along the search path.
     */
    public static void include(String uri, PortletRequest request, PortletResponse response,
            ServletContext servletContext, ArrayList searchPath, HashMap modeMappings)
            throws IOException, ServletException {
        String path = findFile(uri, request, servletContext, searchPath, modeMappings);
        if (path == null) {
            path = uri;
        }
        RequestDispatcher dispatcher = servletContext.getRequestDispatcher(path);
        if (dispatcher == null) {
            throw new PortletException("no resource " + path);
        }
        dispatcher.include(request, response);
    }

    /**
     * Parses a comma separated search path ("markupName, mode") into its terms, in lower case;
     * "portletMode" stands for "mode" and unknown terms are dropped.
     */
    public static ArrayList parseSearchPath(String searchPath) {
        ArrayList terms = new ArrayList();
        if (searchPath == null) {
            return terms;
        }
        StringTokenizer tokens = new StringTokenizer(searchPath, ",");
        while (tokens.hasMoreTokens()) {
            String term = tokens.nextToken().trim().toLowerCase();
            if (term.equals("portletmode")) {
                term = "mode";
            }
            if (SEARCH_TERMS.contains(term)) {
                terms.add(term);
            }
        }
        return terms;
    }

    /**
     * The welcome files of the web application's deployment descriptor, in order.
     */
    public static Vector getWelcomeFileList(ServletContext servletContext) throws Exception {
        Vector result = new Vector();
        InputStream in = servletContext.getResourceAsStream("/WEB-INF/web.xml");
        if (in == null) {
            return result;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature(
                    "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            NodeList files = factory.newDocumentBuilder().parse(in)
                    .getElementsByTagName("welcome-file");
            for (int i = 0; i < files.getLength(); i++) {
                result.add(files.item(i).getTextContent().trim());
            }
        } finally {
            in.close();
        }
        return result;
    }

    /**
     * The name made unique for the portlet: the concrete portlet's name is put in front.
     */
    public static String getEncodedName(PortletRequest request, String name) {
        String portletName = getConcretePortletName(request);
        return portletName == null ? name : portletName + "." + name;
    }

    /**
     * The name of the concrete portlet the portal gives the portlet.
     */
    public static String getConcretePortletName(PortletRequest request) {
        return request.getPortletSettings().getName();
    }

    /**
     * The portlet request in the request's chain of wrappers, or null.
     */
    public static PortletRequest getPortletRequest(HttpServletRequest request) {
        ServletRequest current = request;
        while (current != null) {
            if (current instanceof PortletRequest) {
                return (PortletRequest) current;
            }
            current = current instanceof ServletRequestWrapper
                    ? ((ServletRequestWrapper) current).getRequest() : null;
        }
        return null;
    }

    /**
     * The portlet response set up for the request, or null.
     */
    public static PortletResponse getPortletResponse(HttpServletRequest request) {
        return (PortletResponse) request.getAttribute(PORTLET_RESPONSE);
    }

    public static Portlet.Mode getPortletMode(PortletRequest request) {
        return request.getMode();
    }

    /**
     * The servlet request beneath the portlet request and its wrappers.
     */
    public static HttpServletRequest getHttpServletRequest(PortletRequest request) {
        ServletRequest current = request;
        while (current instanceof PortletRequest && current instanceof ServletRequestWrapper) {
            current = ((ServletRequestWrapper) current).getRequest();
        }
        return current instanceof PortletRequest ? null : (HttpServletRequest) current;
    }

    /**
     * The host name the request was sent to.
     */
    public static String getHost(PortletRequest request) throws MalformedURLException {
        return request.getServerName();
    }

    /**
     * The names of the groups of the request's user; none for an anonymous visitor.
     */
    public static String[] getCommonNameGroups(HttpServletRequest request) {
        PortletRequest portletRequest = getPortletRequest(request);
        User user = portletRequest == null ? null : portletRequest.getUser();
        return user == null ? new String[0] : user.getGroupNames();
    }

    /**
     * The content length of the servlet request beneath the portlet request.
     */
    public static int getProxiedContentLength(HttpServletRequest request) {
        PortletRequest portletRequest = getPortletRequest(request);
        HttpServletRequest proxied =
                portletRequest == null ? null : getHttpServletRequest(portletRequest);
        return proxied != null ? proxied.getContentLength() : request.getContentLength();
    }
}
