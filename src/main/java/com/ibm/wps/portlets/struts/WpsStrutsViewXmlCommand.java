package com.ibm.wps.portlets.struts;

import com.ibm.wps.portlet.filters.DefaultTranscodingFilterEnabler;
import com.ibm.wps.portlet.filters.ITranscodingFilterEnabler;
import com.ibm.wps.portlet.filters.TranscodingFilterConfigurator;
import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;
import com.ibm.wps.portlets.struts.plugins.ViewCommandFactory;
import com.ibm.wps.struts.base.BaseImplUtil;
import com.ibm.wps.struts.base.SimpleActionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.jetspeed.portlet.PortletContext;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.PortletURI;
import org.apache.jetspeed.portlet.service.ContentAccessService;
import org.apache.struts.util.MessageResources;

/**
 * The ViewXMLCommand class defines a filtered view command that writes the content of an
 * xml file to the response and configures the transcoding filter to transform it.
 *
 */
public class WpsStrutsViewXmlCommand extends WpsStrutsFilteredViewCommand
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-B88, (C) Copyright Example Corp. 2002 - All Rights reserved.";  // $NON-NLS-1$

	protected static MessageResources messages = WpsStrutsUtil.getSPFDefaultMessageResources();

	/**
	 * One enabler is shared by every instance and handed to each filter configurator.
	 */
	private static ITranscodingFilterEnabler s_transcodingEnabler = new DefaultTranscodingFilterEnabler();

	private static final String DEFAULT_HOME_ACTION = "/home";  // $NON-NLS-1$

	private String m_xmlURI;                    // URI of the xml file to process
	private String m_xslURI;                    // URI specifying an xsl to transform the xml file
	/**
	 * An empty string means no home action was configured. executeCommand then asks for the
	 * portlet's home button URL.
	 */
	private String m_homeAction                 // Path to execute when home action is used
	                = "";                       // $NON-NLS-1$
	/**
	 * When null, the preference map gets no homeButtonImage entry.
	 */
	private String m_homeActionImage = null;    // location of image used for home
	private String m_homeActionText             // Text to be used for actionText for home
	                = "";                       // $NON-NLS-1$

	private static WpsStrutsTraceLogger s_traceLogger = new WpsStrutsTraceLogger(WpsStrutsViewXmlCommand.class);

	/**
	 * Constructor. Initializes the instance variables using the specified arguments and the default
	 * values.
	 *
	 * @param xmlURI	The uri of the xml file
	 * @param request	The servlet request object
	 * @param context	The execution context object
	 */
	public WpsStrutsViewXmlCommand(String xmlURI, HttpServletRequest request, ViewCommandExecutionContext context)
	{
		// initialize super class
		super(request);
		// intialize members
		m_xmlURI = xmlURI;

		String uri = (String)request.getAttribute(WpsStrutsXmlActionMapping.STYLESHEET_URI);
		if (isDebugOn())
		{
			trace("createCommand", "Stylesheet URI found is " + uri);  // $NON-NLS-1$ $NON-NLS-2$
		}
		if (uri != null)
		{
			m_xslURI = uri;
		}
		else
		{
			// An empty URI fails URL parsing in executeCommand, so it ends up as an empty
			// context-relative path, and no stylesheet is handed to the filter.
			m_xslURI = "";  // $NON-NLS-1$
		}

		// Determine the home action, home action text, and home action image
		uri = (String)request.getAttribute(WpsStrutsXmlActionMapping.HOME_ACTION);
		if (uri != null)
		{
			m_homeAction = uri;
		}
		// otherwise execute looks up the home button url

		uri = (String)request.getAttribute(WpsStrutsXmlActionMapping.HOME_ACTION_IMAGE);
		if (uri != null)
		{
			m_homeActionImage = uri;
		}

		uri = (String)request.getAttribute(WpsStrutsXmlActionMapping.HOME_ACTION_TEXT);
		if (uri != null)
		{
			m_homeActionText = uri;
			// Use the message resources bundle in case this is a pointer
			MessageResources resources = (MessageResources)request.getAttribute("org.apache.struts.action.MESSAGE");  // $NON-NLS-1$
			if (resources != null)
			{
				// The configured text may be a message key. If the bundle yields null, the literal
				// text is kept.
				uri = resources.getMessage(m_homeActionText);
				if (uri != null)
				{
					m_homeActionText = uri;
				}
			}
		}
		else	// use the default location
		{
			Locale locale = request.getLocale();
			String msg = null;
			String home = null;

			try
			{
				// Used only when no text was configured. Either failure below leaves msg null,
				// which falls back to "home".
				ResourceBundle bundle = ResourceBundle.getBundle("nls.engine", locale);
				msg = bundle.getString("link.home");
			}
			catch (MissingResourceException mre)
			{
				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR))
				{
					s_traceLogger.text(WpsStrutsTraceLogger.ERROR, "constructor", messages.getMessage("error.translated.text", "\"link.home\""), mre);  // $NON-NLS-1$ $NON-NLS-2$
				}
			}
			catch (Exception e)
			{
				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR))
				{
					s_traceLogger.text(WpsStrutsTraceLogger.ERROR, "constructor", messages.getMessage("error.translated.text", "\"nls.engine\""), e);  // $NON-NLS-1$ $NON-NLS-2$
				}
			}
			if (msg != null)
			{
				home = msg;
			}
			else
			{
				// use untranslated "home" so there is something to display
				home = "home";	// $NON-NLS-1$
			}
			m_homeActionText = home;
		}
	}

	/**
	 * Executes the command.
	 *
	 * @param request	Servlet request object.
	 * @param response	Servlet response object.
	 * @param context	Context object containing the needed information to execute.
	 */
	protected void executeCommand(PortletRequest request, PortletResponse response, ViewCommandExecutionContext context)
	{
		// This is the method name used in the trace logger
		final String methodName = "WpsStrutsViewXMLCommand.execute";    // $NON-NLS-1$

		// Trace method entry if debug is on
		if (isDebugOn())
		{
			s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
		}

		try
		{
			// Determine if m_homeAction is empty
			if (m_homeAction.length() == 0)
			{
				// find the home button url for the portlet request
				String homeAction = WpsStrutsViewStaticCommand.getHomeButtonUrl(request);
				// A null result leaves m_homeAction empty, so no home button is configured below.
				if (homeAction != null)
				{
					m_homeAction = homeAction;
				}

			}

			ServletContext servletContext = context.getServletContext();
			PortletContext portletContext = context.getPortletContext();
			URL xsl = null;
			URL xml = null;
			String csXsl = null;
			String csXml = null;

			// Determine the absolute URLs of the XSL and XML files.
			try
			{
				// Exactly one of xsl and csXsl is set. A value such as /xsl/view.xsl has no
				// protocol, throws, and is kept as a context-relative path.
				xsl = new URL(m_xslURI);
			}
			catch (Exception e)
			{
				csXsl = m_xslURI;
			}
			try
			{
				xml = new URL(m_xmlURI);
			}
			catch (Exception e)
			{
				csXml = m_xmlURI;
			}

			// Get the InputStream object for the XML file and the associated path string.
			InputStream contentInput = null;
			String xmlPath = null;
			if (xml != null)	// the xml is a URL
			{
				String u = m_xmlURI.toLowerCase();
				// The check is lowercased, so "HTTP:" also matches. Web URLs are fetched through
				// ContentAccessService with the portlet request and response; other schemes are
				// opened directly.
				if (u.startsWith("http:") || u.startsWith("https:"))	// if this is an http URL use content access service to get the stream
				{
					ContentAccessService cas = (ContentAccessService)portletContext.getService(ContentAccessService.class);
					contentInput = cas.getInputStream(m_xmlURI, request, response);
				}
				else
				{
					if (isDebugOn())
					{
						trace("execute", "Loading XML file from stream from " + xml);  // $NON-NLS-1$ $NON-NLS-2$
					}
					contentInput = xml.openStream();
				}
				xmlPath = m_xmlURI;
			}
			else	// the xml is in a file relative to the context
			{
				String csPath = csXml;
				// Should the include search path be used to find the file?
				if (WpsStrutsUtil.isIncludePathSet())
				{
					// findFile may return a different path from the include path and mode
					// mappings. xmlPath below is still computed from csXml.
					csPath = BaseImplUtil.findFile(csXml, request, servletContext, WpsStrutsUtil.getParsedIncludePath(), WpsStrutsUtil.getModeMappings());
				}

				// find the context relative path to the xml file
				String path = WpsStrutsUtil.getContextRelativePath(servletContext, csPath);
				if (isDebugOn())
				{
					trace("execute", "path determined is " + path);  // $NON-NLS-1$ $NON-NLS-2$
				}

				// if the uri is in the WEB-INF directory then do not use request dispatcher
				if (path.toUpperCase().startsWith("/WEB-INF/"))    // $NON-NLS-1$
				{
					// Attempt to read resource directly
					if (isDebugOn())
					{
						trace("execute", "Attempting to read XML file directly because in WEB-INF directory");  // $NON-NLS-1$ $NON-NLS-2$
					}
					// Files under WEB-INF are read from disk through getRealPath, not dispatched.
					// Any failure here is caught by the generic catch at the end.
					File input = new File(servletContext.getRealPath(path));
					contentInput = new FileInputStream(input);
				}
				else
				{
					// If the resource exists use the request dispatcher to load it. Otherwise execute the error command.
					RequestDispatcher rd = portletContext.getRequestDispatcher(path);
					// With no dispatcher, an error command with status 400 is saved and run.
					// contentInput stays null, so nothing is copied, but the stylesheet and filter
					// are still configured below.
					if (rd == null)
					{
						if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR))

						{
							s_traceLogger.text(WpsStrutsTraceLogger.ERROR, "execute", messages.getMessage("error.request.dispatcher", path));  // $NON-NLS-1$ $NON-NLS-2$
						}

						// Create an error command and add it to the request.
						ErrorResponseInfo info = new ErrorResponseInfo(HttpServletResponse.SC_BAD_REQUEST, messages.getMessage("error.include.uri", path));  // $NON-NLS-1$
						WpsStrutsViewCommand error = ViewCommandFactory.getFactory(context).createCommand(info, request, context);

						error.saveCommand(request);

						// and execute
						error.execute(request, response, context);
					}
					else	// use the request dispatcher to include the resource
					{
						if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR))
						{
							s_traceLogger.text(WpsStrutsTraceLogger.ERROR, methodName, messages.getMessage("request.dispatcher.include", path));  // $NON-NLS-1$ $NON-NLS-2$
						}

						// Use request dispatcher to include the data
						rd.include(request,response);
					}
				}
				xmlPath = WpsStrutsUtil.getContextRelativePath(servletContext, csXml);
			}

			// Read the xml content and save the data in the response object
			if (contentInput != null)
			{
				if (isDebugOn())
				{
					trace(methodName, "contentInput is not null");  // $NON-NLS-1$
					trace(methodName, "response class name is " + response.getClass().getName());  // $NON-NLS-1$
				}
				try
				{
					PrintWriter out = response.getWriter();
					// The content is always decoded as UTF-8, whatever encoding the XML declares.
					Reader reader = new InputStreamReader(contentInput, "UTF-8");  // $NON-NLS-1$
					char[] buffer = new char[2056];
					int num = 0;
					int size = 0;
					// Read the input data and put it into the response writer
					while ((num = reader.read(buffer)) >= 0)
					{
						out.write(buffer, 0, num);
						size += num;
					}
					reader.close();
					out.close();
					if (isDebugOn())
					{
						trace(methodName, "read " + size + " bytes of XML content");  // $NON-NLS-1$ $NON-NLS-2$
					}
				}
				catch (IllegalStateException e)
				{
					// getWriter throws IllegalStateException when the response output was already
					// obtained another way. That case is reported as a transcoding setup problem
					// and routed to processException.
					if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR))
					{
						s_traceLogger.text(WpsStrutsTraceLogger.ERROR, methodName, messages.getMessage("error.transcoding.not.configured", e.toString()));  // $NON-NLS-1$
					}

					throw new TranscodingNotConfiguredException();
				}
				finally
				{
					// Closed on the error paths too; closing it again after the reader is harmless.
					contentInput.close();
				}
			}
			// Determine the XSL to use.
			if (xsl != null)
			{
				// The filter receives the stylesheet either as a URL string or as an opened
				// stream, under different attribute names.
				request.setAttribute("TranscodingFilterXSLURL", xsl.toString());  // $NON-NLS-1$
				if (isDebugOn())
				{
					trace(methodName, "XML command file found--configured XSL URL as " + xsl.toString());  // $NON-NLS-1$
				}
			}
			else if (csXsl.length() > 0)
			{
				File xslFile = new File(servletContext.getRealPath(csXsl));
				InputStream stream = new FileInputStream(xslFile);
				request.setAttribute("TranscodingFilterXSLFile", stream);  // $NON-NLS-1$
				if (isDebugOn())
				{
					trace(methodName, "XML command file found--configured XSL file as " + csXsl);  // $NON-NLS-1$
				}
			}

			// A home button is only offered when an action path is known.
			if (m_homeAction.length() > 0)
			{
				PortletURI homeURI = response.createURI();
				SimpleActionUtil.addSimplePortletAction(homeURI, "spf_ActionListener");    // $NON-NLS-1$
				homeURI.addParameter("spf_strutsAction", BaseImplUtil.encode(m_homeAction, request));     // $NON-NLS-1$
				// set up the preference map to include home button information
				HashMap map = new HashMap();
				map.put("homeButtonURI", homeURI.toString());   // $NON-NLS-1$
				map.put("homeButtonText", m_homeActionText);    // $NON-NLS-1$
				if (m_homeActionImage != null)
				{
					map.put("homeButtonImage", m_homeActionImage);  // $NON-NLS-1$
				}
				request.setAttribute("TranscodingFilterPreferenceMap", map);    // $NON-NLS-1$
				request.setAttribute("TranscodingFilterRewriteURLs", "false");      // $NON-NLS-1$ $NON-NLS-2$
			}

			// Configure the transcoding filter to render the XSL transformed XML in the request output stream.
			if (isDebugOn())
			{
				trace(methodName, "XML command file found--Configuring transcoding filter for " + xmlPath);  // $NON-NLS-1$
			}
			// Every TranscodingFilter request attribute is set before this call.
			TranscodingFilterConfigurator configurator = new TranscodingFilterConfigurator(portletContext, s_transcodingEnabler);
			configurator.configureFilter(request, xmlPath);
		}
		catch (TranscodingNotConfiguredException tnce)
		{
			// processException may return null, in which case nothing is rendered for this
			// failure.
			WpsStrutsViewCommand viewCommand = WpsStrutsUtil.processException (tnce, request, response, context);
			if (null != viewCommand)
			{
				try
				{
					// Add the new view command to the request and execute it
					viewCommand.saveCommand(request);
					viewCommand.execute (request, response, context);
				}
				catch (Exception e)
				{
					// errors from the error command are ignored
				}
			}
		}
		catch (Exception e)
		{
			// Other failures are logged as errors. The method then returns normally, with the
			// filter possibly unconfigured.
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR))
			{
				s_traceLogger.text(WpsStrutsTraceLogger.ERROR, methodName, "Exception executing command",e);  // $NON-NLS-1$
			}
		}
		if (isDebugOn())
		{
			trace(methodName, "exit");  // $NON-NLS-1$
		}
	}

	/**
	 * Simply directly calls the tracelogger using this classes trace logger, less verbose than
	 * always using {@code s_traceLogger.text(TRACE, method, text)}
	 * @param methodName the method name
	 * @param text the message to print
	 */
	protected void trace(String methodName, String text)
	{
		s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, text);
	}

	/**
	 * Returns true if the trace logger is currently tracing, false otherwise.
	 * @return true if the trace logger is currently tracing
	 */
	protected boolean isDebugOn()
	{
		return s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE);
	}
}
