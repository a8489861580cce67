/*
 * Renders the static content named by a URI inside a portlet. URIs starting with http: or https:
 * (any case) are fetched through the ContentAccessService and written to the response; any other
 * URI is resolved against the include path, made context-relative and included with a
 * RequestDispatcher. A failed fetch or a missing dispatcher makes an error view command from
 * ViewCommandFactory, which is saved on the request and then executed. After the content,
 * text/html clients may get a home button, built from the home forward or a URL cached in the
 * session and handed over as a request attribute.
 */
package com.ibm.wps.portlets.struts;

import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;
import com.ibm.wps.portlets.struts.plugins.ViewCommandFactory;
import com.ibm.wps.struts.base.BaseImplUtil;
import com.ibm.wps.struts.base.SimpleActionUtil;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.jetspeed.portlet.Client;
import org.apache.jetspeed.portlet.PortletContext;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.PortletSession;
import org.apache.jetspeed.portlet.PortletURI;
import org.apache.jetspeed.portlet.service.ContentAccessService;
import org.apache.struts.Globals;

/**
 * <p>
 * WpsStrutsViewStaticCommand represents a command to render static markup.
 */
public class WpsStrutsViewStaticCommand  extends WpsStrutsFilteredViewCommand
{
    private static final String COPYRIGHT =
        "Licensed Materials - Property of IBM, 5724-B88, "
            + "(C) Copyright IBM Corp. 2002 - All Rights reserved.";

    /**
     *   Access to messages resources for error messages
     */
    protected static org.apache.struts.util.MessageResources  messages =
        WpsStrutsUtil.getSPFDefaultMessageResources();

    /**
     * Forward name that getHomeButtonUrl looks up to find the home target for the button.
     */
    public static final String HOME_FORWARD_NAME = "homeFromStatic";

    /**
     * Session attribute key that caches the last home URL found, so the button can still appear on
     * later requests that have no home forward.
     */
    private static final String HOME_PATH = "spf_static_home";

    private static List s_excludeFromClippingPatterns;

    /**
     * Set only by the constructor; must not be null, because executeCommand lowercases it before
     * its try block.
     */
    private String m_uri;

    private static WpsStrutsTraceLogger s_traceLogger =
        new WpsStrutsTraceLogger(WpsStrutsViewStaticCommand.class);

    /**
     *  Constructor
     *   @param  uri The URI identifying the content
     *   @param request the current request
     */
    public WpsStrutsViewStaticCommand(String uri, HttpServletRequest request)
    {
        super(request);
        m_uri = uri;
    }

    /**
     * Returns the URI for this static content
     *  @return  The URI identifying the content
     */
    public String getURI()
    {
        return m_uri;
    }

    /**
     * <p>
     * Renders this static command in a portlet.
     * </p>
     * @param request  the request object
     * @param response  the response object
     * @param context  the ViewCommandExecutionContext
     */
    protected void executeCommand(PortletRequest request, PortletResponse response, ViewCommandExecutionContext context)
    {
        final String LOGGER = "executeCommand";
        String lowerUri = m_uri.toLowerCase();
        try
        {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                s_traceLogger.text(
                    WpsStrutsTraceLogger.TRACE,
                    LOGGER,
                    "Need to include static content for URI: "
                        + m_uri);

            // Set before either branch writes any content, so it is on the request whichever way
            // the content is produced.
            request.setAttribute("TranscodingFilterRewriteURLs", "true");

            /* If the URI starts with http or https then use the
               Content access service */
            if (lowerUri.startsWith("http:") || lowerUri.startsWith("https:"))
            {
                try
                {
                    // Validate that it is a valid URL
                    new URL(m_uri);
                    String markup = null;

                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                        s_traceLogger.text(
                            WpsStrutsTraceLogger.TRACE,
                            LOGGER,
                            "invoking content access service");
                    ContentAccessService contentServices =
                        (ContentAccessService)context.getPortletContext().getService(ContentAccessService.class);
                    markup = contentServices.getMarkup(m_uri, request, response);
                    PrintWriter pw = response.getWriter();
                    pw.write(markup);
                    pw.close();
                }
                catch (IllegalStateException e)
                {
                    e.printStackTrace();
                    // An IllegalStateException from this block becomes a
                    // TranscodingNotConfiguredException; the inner catch does not catch that type,
                    // so it reaches the outer handler near the end of the method.
                    throw new TranscodingNotConfiguredException();
                }
                catch (Exception e)
                {
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR))
                        s_traceLogger.text(
                            WpsStrutsTraceLogger.ERROR,
                            LOGGER,
                            messages.getMessage("error.reading.static.content", m_uri),
                            e);

                    // The error command is saved on the request before it runs, the same order
                    // used for the missing-dispatcher case below.
                    ErrorResponseInfo errorResponseInfo = new ErrorResponseInfo(
                        HttpServletResponse.SC_BAD_REQUEST, messages.getMessage("error.include.uri", m_uri));

                    ViewCommandFactory viewCommandFactory = ViewCommandFactory.getFactory(context);
                    WpsStrutsViewCommand cmd = viewCommandFactory.createCommand(errorResponseInfo, request, context);
                    cmd.saveCommand(request);
                    cmd.execute(request, response, context);
                }
            }
            else  //  URI does not start with http: or https:
            {
                ServletContext servletCtx = context.getServletContext();
                String path;
                String candidate = m_uri;
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, LOGGER, "m_uri is " + m_uri);
                // When findFile returns null, candidate keeps the raw m_uri, so the
                // context-relative conversion still gets a path to work on.
                if (WpsStrutsUtil.isIncludePathSet())
                {
                    // With include paths, this should correctly determine the file to include
                    path = BaseImplUtil.findFile(m_uri, request, servletCtx, WpsStrutsUtil.getParsedIncludePath(), WpsStrutsUtil.getModeMappings());
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                        s_traceLogger.text(WpsStrutsTraceLogger.TRACE, LOGGER, "path from BaseImplUtil.findFile is " + path);
                    if (path != null)
                        candidate = path;
                }
                // Convert to a context path
                path = WpsStrutsUtil.getContextRelativePath(servletCtx, candidate);
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, LOGGER, "path determined is "+path);
                PortletContext portletContext = context.getPortletContext();

                // A null dispatcher means the path could not be resolved; a 400 error view is
                // rendered in place of the content, and the method still goes on to the home
                // button step.
                RequestDispatcher rd = portletContext.getRequestDispatcher(path);
                if (rd == null)
                {
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR))
                        s_traceLogger.text(
                            WpsStrutsTraceLogger.ERROR,
                            LOGGER,
                            messages.getMessage("error.request.dispatcher", path));

                    ErrorResponseInfo errorResponseInfo =
                        new ErrorResponseInfo(
                            HttpServletResponse.SC_BAD_REQUEST,
                            messages.getMessage("error.include.uri", path));
                    ViewCommandFactory viewCommandFactory = ViewCommandFactory.getFactory(context);
                    WpsStrutsViewCommand cmd =
                        viewCommandFactory.createCommand(
                            errorResponseInfo,
                            request,
                            context);
                    cmd.saveCommand(request);
                    cmd.execute(request, response, context);
                }
                else
                {
                    // Always use include, i.e., make the content a fragment
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                        s_traceLogger.text(
                            WpsStrutsTraceLogger.TRACE,
                            LOGGER,
                            "Including with RequestDispatcher from: " + path);
                    // Include, not forward, so the output becomes one fragment inside the portal
                    // page and this method can keep running after it.
                    rd.include(request, response);
                    
                }
            }

            // Runs after every branch above, the error branches included; with no client object
            // the home button step is skipped.
            Client portletClient = request.getClient();
            if (portletClient != null)
            {
                // is this really HTML? avoid generation for anything else.
                String mimeType = portletClient.getMimeType();
                // Only the exact string "text/html" gets a button; any other mime type is just
                // traced.
                if (mimeType.equals("text/html"))
                {
                // Do we have an anchor for HOME in the request? If there is one add it to response.
                String uri = getHomeButtonUrl(request);
                if (uri != null)
                {
                    generateHomeButton(request, response, uri);
                }
                }
                else
                {
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                        s_traceLogger.text(
                            WpsStrutsTraceLogger.TRACE,
                            LOGGER,
                            "Not adding home button because mime type is "+mimeType);
                }
            }
        }
        catch (TranscodingNotConfiguredException e)
        {
        	//use Struts processing to handle exception 
			WpsStrutsViewCommand cmd = WpsStrutsUtil.processException(e, request, response,
					context );
            // processException may return null, in which case nothing more is rendered; any
            // exception from saving or executing the returned command is ignored.
            if (cmd != null) 
            	try {
                	 cmd.saveCommand(request);
					 cmd.execute(request, response, context);
				} catch (Exception e1) {
				}
        }
        catch (Exception e)
        {
            // Any other failure is only logged at error level; no error view is rendered, so the
            // response may hold partial content or none.
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR))
                s_traceLogger.text(
                    WpsStrutsTraceLogger.ERROR,
                    LOGGER,
                    messages.getMessage("error.executing.command"),
                    e);
        }
    }

    /**
     * Generate the home button.
     */
    static void generateHomeButton(PortletRequest request, PortletResponse response, String uri)
    {
        // Builds a small HTML form whose submit posts to a portlet action carrying the home path,
        // then places it on the request as a byte stream instead of writing it to the response.
        final String LOGGER = "WpsStrutsViewStaticCommand.generateHomeButton";

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, LOGGER);

        if (uri != null)
        {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, LOGGER, "we have an actionURI");
            PortletURI actionURI = response.createURI();
            // The action goes to the spf_ActionListener simple action, and the home path is
            // encoded into the spf_strutsAction parameter for the action handler to read.
            SimpleActionUtil.addSimplePortletAction(actionURI, "spf_ActionListener");

            actionURI.addParameter("spf_strutsAction", BaseImplUtil.encode(uri, request));
            String url = actionURI.toString();

            Locale requestLocale = request.getLocale();
            ResourceBundle nlsEngine = null;
            String buttonString = null;
            try
            {
                // A missing bundle or key and any other failure are only logged; the finally block
                // sets the label to "home" whenever no string was found.
                nlsEngine = ResourceBundle.getBundle("nls.engine", requestLocale);
                buttonString = nlsEngine.getString("link.home");
            }
            catch (MissingResourceException e)
            {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR))
                    s_traceLogger.text(
                        WpsStrutsTraceLogger.ERROR,
                        LOGGER,
                        messages.getMessage("error.translated.text","\"link.home\""),
                        e);
            }
            catch (Exception e)
            {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR))
                    s_traceLogger.text(
                        WpsStrutsTraceLogger.ERROR,
                        LOGGER,
                        messages.getMessage("error.translated.text","\"nls.engine\""),
                        e);
            }
            finally
            {
                if (buttonString == null)
                    buttonString = "home";
            }

            StringBuffer html = new StringBuffer();
            html.append("<form method=\"post\" action=\"");
            html.append(request.getScheme());
            html.append("://");
            html.append(request.getServerName());
            html.append(":");
            html.append(request.getServerPort());
            html.append(url);
            html.append("\">");
            html.append("<input type=\"submit\" value=\"");
            html.append(buttonString);
            html.append("\">");
            html.append("</input>");
            html.append("</form>");
            // getBytes uses the platform default charset for the annotation stream.
            String str = html.toString();
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, LOGGER, str);

            // Add annotation
            request.setAttribute("TranscodingFilterAnnotationStream", new ByteArrayInputStream(str.getBytes()));
        }
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, LOGGER);
    }

    /**
     * Returns the home URL for the button, or null. A home forward found on this request wins and
     * is cached in the session. When none is found, the cached value is used, unless this request
     * carries an action mapping, which clears the cache first. For example, request 1 finds "/a"
     * and caches it; request 2 has neither mapping nor forward and still returns "/a"; request 3
     * has a mapping but no forward and returns null.
     */
    static String getHomeButtonUrl(PortletRequest request)
    {
        final String LOGGER = "getHomeButtonUrl";

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, LOGGER);

        String url = null; // default
        PortletSession session = request.getPortletSession();
        // The cache is cleared before findForward runs, so a forward found on this same request is
        // stored again just below.
        if (request.getAttribute(Globals.MAPPING_KEY) != null)
        {
            // clear the home path cached in the session when an action mapping is present
            if (session!= null)
                session.removeAttribute(HOME_PATH);
        }

        url = WpsStrutsUtil.findForward(request, HOME_FORWARD_NAME);

        if (session != null)
        {
            // The session is written only when the URL differs from the cached one, so repeated
            // requests for the same home path leave the session unchanged.
            if (url == null)
                url = (String)session.getAttribute(HOME_PATH);
            else if (!url.equals(session.getAttribute(HOME_PATH)))
                session.setAttribute(HOME_PATH , url);

        }

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, LOGGER);

        // Null whenever neither the forward nor the session gives a URL, and also when there is no
        // session and no forward; callers skip the button in that case.
        return url;
    }
}
