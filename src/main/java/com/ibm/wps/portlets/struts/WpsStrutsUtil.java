package com.ibm.wps.portlets.struts;

import com.ibm.wps.portlet.filters.TranscodingFilterConfigurator;
import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;
import com.ibm.wps.portlets.struts.plugins.CommandManagerFactory;
import com.ibm.wps.portlets.struts.plugins.DefaultErrorResponseFormatter;
import com.ibm.wps.portlets.struts.plugins.IErrorResponseFormatter;
import com.ibm.wps.portlets.struts.plugins.PluginConfig;
import com.ibm.wps.portlets.struts.plugins.PluginServletContext;
import com.ibm.wps.portlets.struts.plugins.ViewCommandFactory;
import com.ibm.wps.struts.base.BaseImplUtil;
import com.ibm.wps.struts.base.ClientPathDispenser;
import com.ibm.wps.struts.base.ErrorInfo;
import com.ibm.wps.struts.common.ModuleContext;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import org.apache.jetspeed.portlet.Portlet;
import org.apache.jetspeed.portlet.PortletContext;
import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.PortletSettings;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.ExceptionHandler;
import org.apache.struts.action.RequestProcessor;
import org.apache.struts.config.ActionConfig;
import org.apache.struts.config.ExceptionConfig;
import org.apache.struts.config.ForwardConfig;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.upload.MultipartRequestWrapper;
import org.apache.struts.util.MessageResources;
import org.apache.struts.util.RequestUtils;

/**
 * Utility functions.
 * 
 * <p>
 * This file contains utility functions used by the framework implementation.
 * These functions can also be called by applications as functions called by
 * applications are generally not performance sensitive.
 * </p>
 */
public class WpsStrutsUtil {

   	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. - All Rights reserved.";

	/**
	 * String messages common to the framework implementation.
	 */
   	protected static MessageResources messages = getSPFDefaultMessageResources();

	/**
	 * Trace logger. Used to capture trace and error messages.
	 */
   	private static WpsStrutsTraceLogger s_traceLogger;

	/** 
	 * Request attribute to indicate that the request was caused by an include of a tile.
	 */
	private static final String INCLUDE_PATH_INFO = "javax.servlet.include.path_info";

   	/** 
     * The path specified here defines the search locations for "welcome files".
     */
    private static String s_welcomeFileSearchPath = "mode";

    /**
     * This stays null until parseWelcomeFileSearchPath runs.
     */
    private static ArrayList s_parsedWelcomeFileSearchPath = null;


    /**
     * The search path specifies the order and content to search for the file to include when performing a <b>c:include</b> of a local file.<br>
     * This value should be set by the <b>search-path</b> entry in the deployment descriptor
     * for a <b>struts-portal</b> plugin.
     */
    private static String s_moduleSearchPath = "markupName, mode";

    /**
     * The parsed search path. This path is parsed when the factory is initialized 
     * and is used during searches to save time.
     */
    private static ArrayList s_clientMethodsForSearch = null;


    /**
     * The value for view mode. The default is <b>view</b>.
     */
    private static String s_viewMode = "view";

    /**
     * The value for edit mode. The default is <b>edit</b>.
     */
    private static String s_editMode = "edit";

    /**
     * The value for help mode. The default is <b>help</b>.
     */
    private static String s_helpMode = "help";

    /**
     * The value for configure mode. The default is <b>configure</b>.
     */
    private static String s_configureMode = "configure";

    /**
     * The search path specifies the order and content to search 
     * for the file to include when performing a <b>portlet:include</b> of a file.<br>
     * A null value indicates that the <b>portlet:include</b> should
     * ask the portlet container to find the file and include it.
     */
    private static String s_includeSearchPath = null;

    /**
     * The parsed include search path. This path is parsed when the factory is initialized 
     * and is used during searches to save time.
     */
    private static ArrayList s_parsedIncludeSearchPath = null;

    /**
     * The mapping from a portlet mode to a string. The initial value
     * is specified in {@see #getModePrefix}.
     *
     */
    private static HashMap s_modeMappings = null;

    /**
     * When determining whether a user is allowed to access a mode in a portlet are we
     * going to use the group to role mapping? Default value is <code>false</code>.
     */
    private static boolean s_useGroupsForAccessDetermination = false;

	/**
	 * The release number of this class. This number is used to check the
	 * base jar being used.
	 */
	private static int s_wpsReleaseNumber = 1;

	/**
	 * The base release number. Contains the value of the version 
	 * of the base files in the runtime. 
	 */
	private static int s_baseReleaseNumber = 0;

    /**
	 * This field controls whether the module prefix (instead of the mode name) is used
	 * as the command prefix.
	 */
    private static boolean s_commandPrefix = false;

    /**
     * Check to see if the file exists before including it. If this flag
     * is not set, do not throw an error.
     */
    private static boolean s_checkFileExistence = true;

	/**
	 * The name of a class. The class contains utility functions.
	 */
	private static final String BASE_IMPL_CLASS_NAME = "com.ibm.wps.struts.base.BaseImplUtil";

	/**
	 * The method used to encode a name, looked up by reflection.
	 */
	static private Method BaseImplUtil_getEncodedName = null;

	/**
	 * The method used to get the PortletRequest object, looked up by reflection.
	 */
	static private Method BaseImplUtil_getPortletRequest = null;

	/**
	 * The method used to get the PortletResponse object, looked up by reflection.
	 */
	static private Method BaseImplUtil_getPortletResponse = null;

	static {

		// Clear the LogFactory system property so commons logging falls back to its
		// default discovery.
        try {
            // The removal rewrites the JVM-wide system properties, so every commons-logging lookup
            // in the process afterwards uses default discovery, not only this class. Any
            // Throwable, such as a security manager refusing property access, is swallowed so that
            // class initialization still completes.
            if (System.getProperty("org.apache.commons.logging.LogFactory") != null) {
                Properties props = System.getProperties();
                props.remove("org.apache.commons.logging.LogFactory");
                System.setProperties(props);
            }
        } catch (Throwable t1) {
            // ignore any error and go on
        }

		// The logger has to exist before the reflective lookups below, because each of their
		// failure branches writes through it.
		s_traceLogger = new WpsStrutsTraceLogger(WpsStrutsUtil.class);

		Class			baseImplClass = null;

		try {
			// If the base class cannot be loaded, all three reflective Method fields stay null and
			// the release number stays 0. The version warning at the end of this block then fires.
			baseImplClass = Class.forName(BASE_IMPL_CLASS_NAME);

			try {
				Class			cArg[] = {};
				Object			obj[] = {};
				// The release number is read reflectively so that an older base jar without
				// getBaseReleaseNumber still loads. Any failure, including a return value that is
				// not an Integer, leaves the level at 0.
				Method			method = baseImplClass.getMethod("getBaseReleaseNumber", cArg);
		        Object			retobj = method.invoke(null, obj);

				// Current code is dependent on Integer being returned.
				s_baseReleaseNumber = ((Integer) retobj).intValue();
			} catch (Exception ne) {
				// The method is not there. Set the value to an earlier level
				s_baseReleaseNumber = 0;
			}

			try {
		        Class		cArg[] = { PortletRequest.class, String.class };
                // While this field is null, encodeName returns names unchanged, so session keys
                // are then not made unique per portlet.
                BaseImplUtil_getEncodedName = baseImplClass.getMethod("getEncodedName", cArg);                
			} catch (Exception ne) {
				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "static", "could not find the getEncodeName method");
				}
			}

			try {
		        Class		cArg[] = { HttpServletRequest.class };
                // While this field is null, getPortletRequest goes straight from the casts to
                // BaseImplUtil.getCurrentPortletRequest.
                BaseImplUtil_getPortletRequest = baseImplClass.getMethod("getPortletRequest", cArg);                
			} catch (Exception ne) {
				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "static", "could not find the getPortletRequest method");
				}
			}

			try {
		        Class		cArg[] = { HttpServletRequest.class };
                // While this field is null, both getPortletResponse variants fall back to
                // BaseImplUtil.getCurrentPortletResponse.
                BaseImplUtil_getPortletResponse = baseImplClass.getMethod("getPortletResponse", cArg); 
			} catch (Exception ne) {
				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "static", "could not find the getPortletResponse method");
				}
			}

		} catch (Exception e) {
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "static", "could not find the BaseImplUtil class");
			}
		}

		// With s_wpsReleaseNumber at 1, this fires whenever the base jar is missing or reports
		// level 0. It only logs, and loading of the class continues.
		if (s_baseReleaseNumber < s_wpsReleaseNumber) {
			//  The base jar is from an earlier release. This will cause problems 
			//  in running this level of the code and should be changed.
			
			// Current get date and time.
			Date			date = new Date();
			// SHORT date and LONG time, in the default locale and time zone, so the log entry can
			// be matched with when the mismatch was seen.
			DateFormat		dateFormatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);

			String			todaysDate = dateFormatter.format(date);
			// Add the date so we can see the current output
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR)) {
				s_traceLogger.text(WpsStrutsTraceLogger.ERROR, "Static",  
					messages.getMessage("error.update.base.jars", todaysDate));
			}
		}

	}


	/**
	 * Help trace a stack trace to the
	 * trace file.
	 * 
	 * <p>This method traces a default message before the stack trace
	 * identifying where the stack trace came from.
	 * </p>
	 */
	static public void printStackTrace() {

		s_traceLogger.stackTrace(WpsStrutsTraceLogger.WARN, "printStackTrace", messages.getMessage("stack.trace"));
	}
	/**
	 * Help trace a stack trace to the
	 * trace file. 
	 * This method traces a caller-provided 
	 * string identifying where the stack trace came from.
	 * 
	 * @param str The message to be output before the stack trace.
	 */
	static public void printStackTrace(String str) {

		s_traceLogger.stackTrace(WpsStrutsTraceLogger.WARN, "printStackTrace", str);
	}

    //This method is intended to aid debugging by dumping the hashcode of 
	// an object and doing a toString. It includes the caller name as a parm for ease of use.
	static public void printObjectIdentification(String caller, Object obj) {

		String			methodName = "WpsStrutsUtil.printObjectIdentification";
		// A null object throws inside the trace block, and the catch below only traces that.
		try {
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
				s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "caller: " + caller);
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, obj.toString() + "  hashcode" + obj.hashCode());
				s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
			}
		} catch (Exception te) {
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName,"Exception", te);
			}
		}
	}


	/**
	 * Extract a URL without the query parameters
	 * 
	 * @param inputPath Input path that may contain query parms
	 *  
	 * @return Path without any query parms
	 */
	static public String extractUrlWithoutQuery(String inputPath) {
		String			returnPath = inputPath;

		// Extract the query string from the string.
		int				questionMarkPos = returnPath.indexOf('?');
		// "> 0" leaves a string that starts with '?' unchanged. Example: "/a.do?x=1" gives
		// "/a.do".
		if (questionMarkPos > 0)
			returnPath = returnPath.substring(0, questionMarkPos);

		return returnPath;
	}


	/**
	 * Extract the query string from a URL.
	 * 
	 * @param uri URL that may contains query parms
	 *  
	 * @return The string containing the query string. If one is no query string
	 * is found, a zero length string is returned.
	 */
	static public String extractQueryString(String uri) {
		String			queryString = "";

		// Extract the query string from the string.
		int				questionMarkPos = uri.indexOf('?');
		// Example: "/a.do?x=1&y=2" gives "x=1&y=2". A '?' in the first position gives "".
		if (questionMarkPos > 0) 
			queryString = uri.substring(questionMarkPos + 1);

		return queryString;
	}

	/**
	 * Extract the parms from a query string. The map 
	 * contains a name/value pairs with the object name being 
	 * the name of the parameter and the object implementation being a string or a string array
	 * depending on whether one or many string values are found.
	 * 
	 * @param queryString URL that may contains query parms
	 *  
	 * @return A map containing the parms. The method returns a 
	 * non null value.
	 */
	static public Map extractQueryParameters(String queryString) {

		HashMap			paramsList = new HashMap();

		if (queryString != null) {
			String			amp = "&amp;";
			// indexOf returns -1 when there is no '?', and +1 makes that 0, so both a full URI and
			// a bare query string are accepted.
			String			workingString = queryString.substring(queryString.indexOf('?') + 1);
			while (workingString.length()>0) {
				// A segment with no '=', or with '=' as its first character, ends parsing, and the
				// rest of the string is discarded.
				int				parmEndPos = workingString.indexOf('=');
				if (parmEndPos > 0) {
					String			parmName = workingString.substring(0, parmEndPos);
					String			rest = workingString.substring(parmEndPos+1);
					// The HTML-escaped separator "&amp;" is searched for before a plain '&'.
					// Example: "a=1&amp;b=2" gives a="1" and b="2".
					int				ampPos = rest.indexOf(amp);
					if (ampPos>=0) {
						workingString = rest.substring(ampPos + amp.length());
						// Values are stored as they appear in the string, without URL decoding.
						addParameterToMap(paramsList, parmName, rest.substring(0, ampPos));
					} else {
							ampPos = rest.indexOf('&');
							if (ampPos>=0) {
							workingString = rest.substring(ampPos+1);
							addParameterToMap(paramsList, parmName, rest.substring(0,ampPos));
							} else {
								addParameterToMap(paramsList, parmName, rest);
							workingString = "";
							}
					}
				} else
					workingString = "";
			}
		}

		// Return possibly empty parms list
		return paramsList;
	}
	
	/**
	 * Add the parameter to map according to the same scheme as Portlet.getParameterMap()
	 */
	static private void addParameterToMap(Map parms, String name, String newValue) {
		
		// Null or empty values are never stored, so a name that only ever has empty values is
		// missing from the map.
		if ((newValue != null) && (newValue.length() > 0))
		{
			Object existingValue = parms.get(name);
			if (existingValue == null)
			{
				parms.put(name, newValue);
			}
			else
			{
				// A second value turns the single String into a two-element array. Example: a=1
				// then a=2 gives {"1","2"}.
				if (existingValue instanceof String)
				{
					String newParm[] = new String[2];
					newParm[0] = (String)existingValue;
					newParm[1] = newValue;
					parms.put(name, newParm);
				}
				// Each further value copies the array into one that is one element longer, so
				// insertion order is kept. Example: a third value gives {"1","2","3"}.
				if (existingValue instanceof String[])
				{
					String[] oldParms = (String[])existingValue;
					String[] newParms = new String[oldParms.length+1];
					for (int loop = 0; loop < oldParms.length; loop++)
					{
						newParms[loop] = oldParms[loop];
					}
					newParms[newParms.length-1] = newValue;
					parms.put(name, newParms);
				}
			}
		}
	}


	/**
	 * Get a value identifying the mode based on the portlet mode.
	 * 
	 * @param portletMode The portlet mode input by the user.
	 *  
	 * @return The value for the mode or an empty string.
	 */
	static public String getModePrefix(Portlet.Mode portletMode) {
		String			prefix = "";

		// The modes are compared by identity. Any other mode, or null, gives "".
		if (portletMode == Portlet.Mode.VIEW) {
			prefix = s_viewMode;
		} else if (portletMode == Portlet.Mode.EDIT) {
			prefix = s_editMode;
		} else if (portletMode == Portlet.Mode.HELP) {
			prefix = s_helpMode;
		} else if (portletMode == Portlet.Mode.CONFIGURE) {
			prefix = s_configureMode;
		}

		return prefix;
	}


	/**
	 * Set value identifying a mode.
	 * 
	 * <p>The method sets the value for a mode currently supported.
	 *<ul>
	 *<li>VIEW ("view")</li>
	 *<li>EDIT ("edit")</li>
	 *<li>HELP ("help")</li>
	 *<li>CONFIGURE ("configure")</li>
	 *</ul>
	 * 
	 * @param modeName Context name for the specified mode. 
	 * Other mode names are ignored.
	 * 
	 * @param  newEditModePrefix Value for the mode.
	 *  
	 */
	static public void setModePrefix(String modeName, String newEditModePrefix) {
		// The mode names are case-sensitive, and null is stored as the new value.
		if ("view".equals(modeName))
			s_viewMode = newEditModePrefix;
		else if ("edit".equals(modeName))
			s_editMode = newEditModePrefix;
		else if ("help".equals(modeName))
			s_helpMode = newEditModePrefix;
		else if ("configure".equals(modeName))
			s_configureMode = newEditModePrefix;
	}


	/**
	 * Determine if a path matches the servlet mapping specification.
	 * 
	 * <p>The servlet specification indicates that patterns can be specified 
	 * in servlet mapping paths. There are several forms of patterns.
	 *  
	 * <ul>
	 * <li>Exact match starts with a slash and does not end with a slash followed by an asterisk.</li>
	 * <li>Prefix match starts with a slash and ends with a slash followed by an asterisk.</li>
	 * <li>Extension match starts with an asterisk and a dot. </li>
	 * <li>Match everything (a single slash).</li>
	 * </ul>
	 *  
	 * @param strutsPath Path to be checked.
	 * 
	 * @param strutsInfo Struts and web application information.
	 *  
	 * @return <code>true</code> The path matches the servlet mapping specification for
	 * this web application.<br>
	 * <code>false</code> The path does not match the servlet mapping specification for
	 * this web application.
	 *  
	 * @see javax.servlet.http.HttpServlet
	 * @see javax.servlet.http.HttpServlet#service
	 */
	static public boolean matchesServletMapping(String strutsPath, WpsStrutsInfo strutsInfo) {
		boolean			result = false;
		String			methodName = "WpsStrutsUtil.matchesServletMapping";

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
			s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, 
				" servlet mapping, path is " + strutsPath);
		}

		// The configured mapping must not be null, because it is dereferenced below.
		String			strutsServletMapping = strutsInfo.getStrutsServletMapping();

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName,
					" servlet mapping is " + strutsServletMapping);
		}


		// Does the specified path match the servlet path. 
		// Case 1: servlet path specified as *.xxx
		if (strutsServletMapping.startsWith("*.")) {
			// Example: "*.do" matches "/x/edit.do". A query string would defeat the match, so
			// callers strip it first.
			if (strutsPath.endsWith(strutsServletMapping.substring(1))) {

				result = true;
				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, " extension mapping");
				}
			}
		}

		// Case 2: servlet path starts with slash and ends with slash followed by the *.
		else if (strutsServletMapping.startsWith("/") && strutsServletMapping.endsWith("/*")) {

			if (strutsPath.startsWith(strutsServletMapping.substring(0, strutsServletMapping.length() - 1))) {

				result = true;
				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, " prefix mapping");
				}
			}
		}

		// Case 3: servlet path is a single slash
		else if (strutsServletMapping.equals("/")) {

			// A "/" mapping matches every path.
			result = true;
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, " default mapping");
			}
		}

		// Case 4: servlet path starts with a slash 
		else if (strutsServletMapping.startsWith("/")) {

			// A mapping that fits none of the four forms never matches.
			if (strutsPath.equals(strutsServletMapping)) {
				result = true;
				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, " exact mapping");
				}
			}
		}

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, 
				" matchesServletMapping returned " + result);
			s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
		}

		return result;
	}


	/**
	 * Create a view command for a specified URI.
	 * 
	 * @param strutsURI URI for which a command is needed.
	 *  
	 * @param request Http request.
	 *  
	 * @return The command, or null if it could not be created. 
	 */
	static public WpsStrutsViewCommand createViewCommand(String strutsURI, HttpServletRequest request) {

		WpsStrutsViewCommand cmd = null;
		// Kept outside the try, so that a failure can restore the module selection.
		String			curPrefix = null;
		ServletContext  servletContext = null;
		String			methodName = "WpsStrutsUtil.createViewCommand";
		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
			s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
		}
		// Any exception while building the command gives a null result; the exception is logged
		// as an error.
		try {
			// Extract the path from the specified URI
			String			path = extractUrlWithoutQuery(strutsURI);

			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, " uriOnly path is " + path);
			}

			// If there is no action servlet in the request, these lines throw, and the catch below
			// turns that into a null result.
			PortletRequest portletRequest = getPortletRequest(request);
			
			WpsActionServlet wpsActionServlet = getWpsActionServlet(portletRequest);
			servletContext = wpsActionServlet.getServletContext();
			WpsStrutsInfo strutsInfo = wpsActionServlet.getStrutsInfo();
			
			// Setting this attribute to Boolean.TRUE forces the command-factory path even for URIs
			// that match the action mapping. A value of any other type makes the cast fail, and
			// the method returns null.
			Boolean b = (Boolean)request.getAttribute("IStrutsPrepareRenderAction");
							        	
			//  If the path matches the servlet mapping and this is not a prepare-render
			//  action, process the action now and use the command it produces.
			if (matchesServletMapping(path, strutsInfo) && (b == null || b.booleanValue() == false)) {
				//  For include actions, there can be parameters in the URL. Those
				//  parameters must be passed on.
				String			actionPathWithQuery = strutsURI;
				
				// Create a dummy response. All we want is a content type.
				PortletResponse portletResponse = BaseImplUtil.wrapPortletResponse(BaseImplUtil.createPseudoResponse(portletRequest, true), portletRequest);
				
				// Set attributes that we will check for after we return from processNewActionUri()
				request.setAttribute("spf_IncludeTile", "true");
				request.removeAttribute("spf_IncludeTileCommand");
				
				// Process the action
				WpsRequestProcessor.processNewActionUri(actionPathWithQuery, request, portletResponse, servletContext);

				// Remove the attribute
				request.removeAttribute("spf_IncludeTile");
				
				// Return the command that was saved in the request by processNewActionUri()
				cmd = (WpsStrutsViewCommand)request.getAttribute("spf_IncludeTileCommand");		        	      
			} else if (wpsActionServlet != null) {
				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName,"create command for uri " + strutsURI);
				}

				// Get the current configuration
				ModuleConfig    moduleConfig = getModuleConfig(request);
				// The current prefix is kept so that the module selection switched below can be
				// restored after the factory call.
				curPrefix = moduleConfig.getPrefix();
				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "current module config: " + moduleConfig);
					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "current prefix: " + curPrefix);
				}
				// Get the prefix part of the path and select the module for the prefix
				// in the request.
				String prefix = getPrefixFromPath(strutsURI, request);				
				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "prefix from path " + strutsURI + ": " + prefix);
					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "selecting the module with prefix " + prefix);
				}
				// selectModule changes which ModuleConfig getModuleConfig(request) returns. The
				// factory lookup and the command creation depend on that.
				RequestUtils.selectModule(prefix, request, servletContext);	

				// Get a command for the URI specified from the factory of the module.
				PortletContext portletContext = wpsActionServlet.getPortletContext();
				ModuleContext moduleContext = new ModuleContext(servletContext,prefix);
				ViewCommandExecutionContext ec = new ViewCommandExecutionContext(portletContext, moduleContext, servletContext);
				ViewCommandFactory factory = ViewCommandFactory.getFactory(moduleContext);

				// A factory is created lazily for a module that initCommandFactory did not cover.
				// The error formatter is set up before the factory.
				if (factory == null) {

					if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
						s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, " command factory needs to be created. ");
					}

					// The factory needs to be created. 
					// Get the current configuration. At this point the configuration should 
					// be the configuration for the module where the path is located.
					ModuleConfig m = getModuleConfig(request);

					// Initialize the error formatter for the context
					initializeErrorResponseFormatter(m, moduleContext, wpsActionServlet);

					// Now continue with the creation of the command factory for the module
					factory = initializeViewCommandFactory(m, moduleContext, wpsActionServlet);
				}

				// RemoveOnModeChange is a one-shot request flag: it applies only to the next
				// command created and is then cleared.
				cmd = factory.createCommand(strutsURI, request, ec);

				// See if we want to have the command removed on mode change. The attribute
				// is removed regardless of how it is set.

				if (request.getAttribute("RemoveOnModeChange") != null) {
					if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {

						s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "Set the command so it will be removed on mode change");
					}
					cmd.setRemoveOnModeChange(true);
					request.removeAttribute("RemoveOnModeChange");
				} else {
					if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {

							s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "Do not removed command on mode change");
					}
				}


				// Restore the module selection
				RequestUtils.selectModule(curPrefix, request, servletContext);
			}
		} catch (Exception e) {
			// The command could not be created: the error is logged, a switched module selection
			// is restored, and null is returned.
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR)) {
				s_traceLogger.text(WpsStrutsTraceLogger.ERROR, methodName, messages.getMessage("error.executing.command"), e);
			}
			if (curPrefix != null) {
				RequestUtils.selectModule(curPrefix, request, servletContext);
			}
		}
		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
			s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
		}
		// Return the command for the URI
		return cmd;
	}

    /**
     * Create a command from a specified URI and store it for execution later.
     * <p>
     * The command that is stored is keyed by the <b>suffix</b> parm passed into this method.
     * </p>
     * @param strutsURI URI for which a command is needed.
     * 
     * @param request Http request.
     * 
     * @param commandNameSuffix A suffix to the command name. 
     * This suffix can be used to have a different command for the same URI
     * 
     * @exception PortletException
     */
    static public void createCommand(String strutsURI, HttpServletRequest request, String commandNameSuffix) throws PortletException {
        String methodName = "WpsStrutsUtil.createCommand("+commandNameSuffix+")";
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
        }

        // The command is saved under the suffix, so different suffixes keep separate commands for
        // the same URI.
        WpsStrutsViewCommand command = createViewCommand(strutsURI, request);
        if (command == null) {
            throw new PortletException(messages.getMessage("error.executing.command"));
        }
        
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "Store command for prefix " + commandNameSuffix);
        }

        command.saveCommand(request, commandNameSuffix);
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
        }
    }


    /**
     * Create a command from a specified URI and store it for execution later.
     * <p>
     * The command is stored under the prefix returned by {@link #getCommandsPrefix(HttpServletRequest)}.
     * </p>
     * @param strutsURI URI for which a command is needed.
     * 
     * @param request Http request.
     * 
     * @exception PortletException
     */
    static public void createCommand(String strutsURI, HttpServletRequest request) throws PortletException {
        // The default suffix is the module prefix or the mode string, depending on
        // setCommandsPrefix.
        createCommand(strutsURI,request,getCommandsPrefix(request));
    }
    
	/**
	 * Form a forward within a portlet.
	 * 
	 * <p>
	 * This method forwards a request to another resource 
	 * (servlet, 
	 * JSP file, 
	 * HTML file or,
	 * in 
	 * Struts terminology,
	 * an action)
	 * for processing.
	 * </p>
	 * 
	 * <p>
	 * The results of the forward are used as the output of the current portlet
	 * when a response is available.
	 * </p>
	 * 
	 * @param strutsURI 
	 * The URI (by convention, a Struts action name) to which the request should be
	 * routed for processing.
	 * 
	 * @param request 
	 * The current Struts action request.
	 * 
	 * @param response 
	 * The response that will be returned to the user.
	 * 
	 * @exception ServletException
	 * In the event of an error, a servlet exception is thrown.
	 * 
	 */
	static public void forward(String strutsURI, HttpServletRequest request, HttpServletResponse response) throws ServletException {

		String			methodName = "WpsStrutsUtil.forward";
		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 

			s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, " Forward to the following URL " + strutsURI);
		}
		try {

			// Get the mapping for the specified URI
			String			uriOnly = extractUrlWithoutQuery(strutsURI);

			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 

				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, " uriOnly path is " + uriOnly);
			}

			PortletRequest portletRequest = getPortletRequest(request);
			PortletResponse portletResponse = null;
			if (response != null) {
				portletResponse = getPortletResponse(response, request);
			}
			WpsActionServlet wpsActionServlet = getWpsActionServlet(portletRequest);
			ServletContext  servletContext = wpsActionServlet.getServletContext();
			WpsStrutsInfo strutsInfo = wpsActionServlet.getStrutsInfo();
			
			// Action URIs are processed immediately. Anything else, such as a JSP or a static
			// file, is stored as a command and run afterwards through executeSavedCommand.
			if (matchesServletMapping(uriOnly, strutsInfo)) {

				String        actionPathWithQuery =  strutsURI;
				if (portletResponse == null) {
					// A pseudo response lets the action run without a caller response.
					portletResponse = BaseImplUtil.createPseudoResponse(portletRequest, true);
				}
				
				WpsRequestProcessor.processNewActionUri(actionPathWithQuery, portletRequest, BaseImplUtil.wrapPortletResponse(portletResponse, portletRequest), servletContext);
			} else {
				//  Save away enough information to get back to the correct command.
				createCommand(strutsURI, portletRequest);
			}
			// When the caller passed no response but the URI was an action, portletResponse now
			// holds the pseudo response from above, so the saved command still runs. Only a
			// non-action URI with no caller response is saved without being executed.
			if (portletResponse != null) {
				// Now that the command is created, start the command
				executeSavedCommand(portletRequest, portletResponse, wpsActionServlet);
			}

		} catch (ServletException se) {

			// A ServletException is rethrown as it is so that it is not wrapped a second time.
			// Every other exception is wrapped below.
			throw se;
		} catch (Exception e) {

			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 

				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "Exception", e);
			}
			throw new ServletException(e);
		}

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 

			s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
		}
	}

	/**
	 * Include a tile dynamically.
	 * 
	 * <p>
	 * This method dynamically includes a tile or link specified by the caller.
	 * </p>
	 * 
	 * @param uri 
	 * The URI (by convention, a Struts action name) to which the request should be
	 * routed for processing.
	 * 
	 * @param pageContext 
	 * The current page context.
	 * 
	 * @exception ServletException
	 * In the event of an error, a servlet exception is thrown.
	 * 
	 */
    static public void includeTile(String uri, PageContext pageContext) throws ServletException {
		String			methodName = "WpsStrutsUtil.includeTile";
		ModuleConfig    moduleConfig = null;
		
		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
			s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, new StringBuffer("uri is ").append(uri).toString());
		}

		String curPrefix = null;
		
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		if (request != null)
		{
		    moduleConfig = getModuleConfig(request);
		    // The prefix is captured before createViewCommand, which may switch the selected
		    // module while it works.
		    curPrefix = ( moduleConfig == null ? null : moduleConfig.getPrefix() );
		}
		
		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, new StringBuffer("(HttpServletRequest)pageContext.getRequest: ").append(request).toString());
			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, new StringBuffer("moduleConfig: ").append(moduleConfig).toString());
			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, new StringBuffer("moduleConfig.getPrefix: ").append(curPrefix).toString());
		}

		PortletRequest portletRequest = getPortletRequest(pageContext.getRequest());
		PortletResponse portletResponse = getPortletResponse(pageContext.getResponse(),pageContext.getRequest());
		// PortletRequest extends HttpServletRequest, so the portlet request can go straight into
		// createViewCommand.
		WpsStrutsViewCommand viewCommand = createViewCommand(uri, portletRequest);        

		if (viewCommand != null) {

			// Use the current module config prefix, or an empty string if there is none.
			String   prefix = curPrefix == null ? "" : curPrefix;
            
			// Now set the prefix in the created command.  
			//save prefix in ViewCommand saved attributes
			// The prefix is stored in the command so that later executions resolve against the
			// module of the including page.
			String savedPrefix = viewCommand.getPrefix(portletRequest);
			if (savedPrefix != prefix) {
				viewCommand.setPrefix(portletRequest, prefix);
				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "The IViewCommand prefix was : " + viewCommand.getPrefix(portletRequest));
					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "Setting the IViewCommand prefix to : " + prefix);
				}
                // save prefix in saved attributes
                Map tempSavedAttrs = viewCommand.getSavedAttributes();
                // The prefix copy in the saved attributes is replaced only when one is already
                // present and differs.
                if (tempSavedAttrs.get("WpsStrutsViewCommand.Prefix") != null) {
                    String tmpPrefix = (String)tempSavedAttrs.get("WpsStrutsViewCommand.Prefix");
                    if (tmpPrefix != null && !tmpPrefix.equals(prefix))
                    {
                        tempSavedAttrs.remove("WpsStrutsViewCommand.Prefix");
                        tempSavedAttrs.put("WpsStrutsViewCommand.Prefix", prefix);
                        viewCommand.setSavedAttributes(tempSavedAttrs);
                        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) 
                            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "modified WpsStrutsViewCommand.Prefix in savedAttrs");
                    }
                }
                else if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) 
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "savedAttrs didn't contain WpsStrutsViewCommand.Prefix");
                    
			}

			WpsActionServlet wpsActionServlet = getWpsActionServlet(portletRequest);
            ServletContext servletContext = wpsActionServlet.getServletContext();

			//  Now start the command.
            ModuleContext m = new ModuleContext(servletContext, prefix);
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "moduleContext prefix: " + m.getPrefix());
			}
			PortletContext portletContext = wpsActionServlet.getPortletContext();	
			// Passing the page context makes include() use pageContext.include rather than a
			// dispatcher.
			ViewCommandExecutionContext ec = new ViewCommandExecutionContext(portletContext,m, servletContext, pageContext);
			executeCommand(viewCommand, portletRequest, portletResponse, wpsActionServlet, ec);
		} else {
			// The original cause is not available here, because createViewCommand does not report
			// why it returned null.
			throw new ServletException("The tile could not be included");
		}
		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
		    s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
		}
	}

	/**
	 * Start the saved command.
	 * 
	 * <p>The purpose of initiating a command is to provide the 
	 * command with information about the current environment.
	 * The command is then used to carry out the business logic for
	 * the current invocation of the portlet.
	 * </p>
	 * 
	 * 
	 * @param request Portlet request.
	 * @param response Portlet response. 
	 * @param wpsActionServlet Action servlet from which current action configuration 
     * information can be obtained.
	 * @exception PortletException
	 */
	static public void executeSavedCommand(PortletRequest request, PortletResponse response, WpsActionServlet wpsActionServlet) throws PortletException {
		
		String methodName = "executeSavedCommand";
		
		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
			s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
		}
		
		ServletContext  servletContext = wpsActionServlet.getServletContext();
		// Saved commands always run with the default module context ("") and no page context.
		ModuleContext m = new ModuleContext(servletContext, "");
		PortletContext portletContext = wpsActionServlet.getPortletContext();
		ViewCommandExecutionContext ec = new ViewCommandExecutionContext(portletContext, m, servletContext);
		// When no command is saved and no clipping URL is set, executeCommand throws
		// PortletException.
		executeCommand(WpsStrutsViewCommand.getSavedCommand(request, ec), request, response, wpsActionServlet);
		
		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
			s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
		}
	}
    /**
     * Start the saved command for a tag specified context.
     * 
     * <p>The purpose of initiating a command is to provide the 
     * command with information about the current environment.
     * The command is then used to carry out the business logic for
     * the current invocation of the portlet.
     * </p>
     * 
     * 
     * @param pageContext Page context from which request and response are derived
     * @param wpsActionServlet Action servlet from which current action configuration 
     * information can be obtained.
     * @exception PortletException
     */
    static public void executeSavedCommand(PageContext pageContext, WpsActionServlet wpsActionServlet) throws PortletException {
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, "executeSavedCommand");
        }
        PortletRequest portletRequest = getPortletRequest(pageContext.getRequest());
        PortletResponse portletResponse = getPortletResponse(pageContext.getResponse(),pageContext.getRequest());
        ServletContext  servletContext = wpsActionServlet.getServletContext();
        ModuleContext m = new ModuleContext(servletContext, "");
        PortletContext portletContext = wpsActionServlet.getPortletContext();
        ViewCommandExecutionContext ec = new ViewCommandExecutionContext(portletContext, m, servletContext, pageContext);
        executeCommand(WpsStrutsViewCommand.getSavedCommand(portletRequest, ec), portletRequest, portletResponse, wpsActionServlet, ec);
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, "executeSavedCommand");
        }
    }
    
	/**
	 * Start the specified command.
	 * 
	 * <p>The purpose of initiating a command is to provide the 
	 * command with information about the current environment.
	 * The command is then used to carry out the business logic for
	 * the current invocation of the portlet.
	 * </p>
	 * 
	 * @param command Command to be executed.
	 * @param request Portlet request.
	 * @param response Portlet response. 
	 * @param wpsActionServlet Action servlet from which current action configuration 
     * information can be obtained.
	 * @exception PortletException
	 */
	static public void executeCommand(IViewCommand command, PortletRequest request, PortletResponse response, WpsActionServlet wpsActionServlet) throws PortletException {
		
		String methodName = "executeCommand";
		
		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
			s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
		}
		
		ServletContext  servletContext = wpsActionServlet.getServletContext();
		// This overload runs the command in the default module context without a page context, so
		// includes go through the search path, the portlet context or a dispatcher.
		ModuleContext m = new ModuleContext(servletContext, "");
		PortletContext portletContext = wpsActionServlet.getPortletContext();
		ViewCommandExecutionContext ec = new ViewCommandExecutionContext(portletContext, m, servletContext);
		executeCommand(command, request, response, wpsActionServlet, ec);
		
		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
			s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
		}
	}
    /**
     * Start the specified command.
     * 
     * <p>The purpose of initiating a command is to provide the 
     * command with information about the current environment.
     * The command is then used to carry out the business logic for
     * the current invocation of the portlet.
     * </p>
     * 
     * @param command Command to be executed.
     * @param request Portlet request.
     * @param response Portlet response. 
     * @param wpsActionServlet Action servlet from which current action configuration 
     * information can be obtained.
     * @param ec ViewCommandExecutionContext that tells the command 
     * how it is being initiated
     * @exception PortletException
     */
	static public void executeCommand(IViewCommand command, PortletRequest request, PortletResponse response, WpsActionServlet wpsActionServlet, ViewCommandExecutionContext ec) throws PortletException {		
		String methodName = "executeCommand";
		
		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
			s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
		}
		
		// if we are in include mode tell the transcoding filter
		TranscodingFilterConfigurator tc = wpsActionServlet.getTranscodingFilterConfigurator();
		
		ServletContext servletContext = ec.getServletContext();
        
		
		// A clipping URL from the transcoding filter takes precedence. The command passed in is
		// then ignored and may even be null.
		String clippingUrl=tc.getOriginalUrl(request);
		if (clippingUrl!=null) {
		
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName,
						"clippingUrl is " + clippingUrl);
				}
		
			// With a clipping URL, create a static command for it
			WpsStrutsViewStaticCommand cmdClipping=new WpsStrutsViewStaticCommand(clippingUrl,request);
			// The clipping command is saved so that it becomes the command found on later renders,
			// replacing the previous one.
			cmdClipping.saveCommand(request);
		
			// The filter needs a path relative to the servlet context. Paths outside the context
			// are passed through unchanged.
			String relativePath=getContextRelativePath(servletContext, clippingUrl);
			//Configure the transcoding filter with the path to the newly created file
			
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "Static command file created from clipping URL--Configuring transcoding filter for " + relativePath);
			}		
			
			tc.configureFilter(request,relativePath);
			cmdClipping.execute(request, response, ec);
			} else {
        
				if (command == null) {
					// This is reached only without a clipping URL, so a null command is an error
					// only here.
					String			msgText =  messages.getMessage("error.executing.command");
					throw new PortletException(msgText);
				}
    
				// For static commands we need to reset the transcoding filter target file
				if  (command instanceof WpsStrutsViewStaticCommand) {
					//The uri specified must relative to the Servlet Context, so we may need to strip
					//the context prefix path.
          			String relativePath=getContextRelativePath(servletContext,((WpsStrutsViewStaticCommand)command).getURI());
        			
					if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
						s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "Static command file found--Configuring transcoding filter for " + relativePath);
					}
        		
					tc.configureFilter(request, fixupAbsolutePath(relativePath));
				}
        
        
				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "execute the command.");
				}
        	  
				try {
	        	
					// execute the command specified
					command.execute(request, response, ec);


					// If an error response was stored in the request, execute the
					// saved command again.
					if (ErrorInfo.getErrorResponse(request)!= null) {
						
						// After an error response is recorded in the request, the command that is
						// saved at this point is fetched again and run once more in the same call.
						// If none is saved, nothing more runs.
						if ( (command = WpsStrutsViewCommand.getSavedCommand(request, ec)) != null) {
							command.execute(request, response, ec);
						}
						
					}
				
              	}
				catch (PortletException pe) {
					if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
						s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "error executing the command.");
					}
          
					// Check to see if there is a registered exception handler that is valid.
					IViewCommand handlerCommand = WpsStrutsUtil.processException(
						pe, 
						request, 
						response, 
						ec);
    
					// Without a registered handler, the original exception propagates unchanged.
					if (handlerCommand == null) {
						throw pe;
					}
    
					// A PortletException thrown by the handler command is not caught here and goes
					// to the caller.
					handlerCommand.execute(request, response, ec);
				}
			}
		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
		    s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
		}
	}


	/**
	 * Select the configuration to be used.
	 *
	 * <p>This method is used to indicate which module configuration should be used
	 * during the processing of the current request.
	 * 
	 * @param strutsConfigurationName The name of the configuration being requested.
	 * 
	 * @param request The portlet request being processed.
	 * 
	 */
	static public void selectModuleConfig(String strutsConfigurationName, PortletRequest request) {

		WpsActionServlet wpsActionServlet = getWpsActionServlet(request);
		// Without an action servlet in the request, the call does nothing.
		if (wpsActionServlet != null) {
			ServletContext  servletContext = wpsActionServlet.getServletContext();
			RequestUtils.selectModule(strutsConfigurationName, request, servletContext);
		}
	}


	/**
	 * Select the application.
	 * 
	 * <p>The purpose of this method is to set the portlet being processed
	 * to the correct application for information that will be extracted in the 
	 * current portlet operation.<br>
	 * 
	 * <p><b>This method gets its information from the current portlet request
     * it IS NOT thread safe.</b>
	 * @param servletContext 
	 */
	static public void selectTheApplication(PortletRequest request, ServletContext servletContext) {

		String			methodName = "WpsStrutsUtil.selectTheApplication";
		
		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
			s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
		}

        // Passing no path data selects the module from the portlet mode and markup.
        selectTheApplication(request, servletContext, null);
		
		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
			s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
		}
	}
        
    
    /**
     * Select the application.
     * 
     * <p>The purpose of this method is to set the portlet being processed
     * to the correct application for information that will be extracted in the 
     * current portlet operation.<br>
     * 
     * <p>This call will use the information provided with the data param 
     * instead of obtaining it dynamically.
     * 
     * @param request The current portlet request.
     * @param servletContext The current servlet context.
     * @param data Previously stored path data, or null.
     * 
     */
    static public void selectTheApplication(PortletRequest request, ServletContext servletContext, PathData data) {

        String			methodName = "WpsStrutsUtil.selectTheApplication";
        
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
        }
        
        // if no data was passed get the appropriate module for this mode.
        if (data == null)
        {
            // Get the application name based on the the portlet mode
            String portletModePrefix = getPrefixForMarkupAndMode(BaseImplUtil.getPortletMode(request), request, servletContext);
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "set the selection application to " + portletModePrefix);
            }
            // If no search-path candidate is a registered module, this selects "", the default
            // module.
            RequestUtils.selectModule(portletModePrefix, request, servletContext);
        }
        // With path data, only perform the selection for an extension mapping.
        else if(isExtensionMapping(data)) {
            // Path data changes the module only for extension mappings. With any other mapping,
            // the current selection is kept.
            String prefix = "";
            if (data.getStrutsPath() != null) {

                // An empty path falls back to the mode-based module, just as a null path does.
                String strutsPath = data.getStrutsPath();
                // if we have an internal path
                if (isPathAbsolute(strutsPath) == false){
                    // make sure we don't have an empty path.
                    if (strutsPath != null && strutsPath.length() > 0) 
                    {
                        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "use path " + strutsPath + " to set the application");
                        }
                        // look up the module based on the path.
                        prefix = getPrefixFromPath(strutsPath, request);
                    }
                    // the path is empty so get the appropriate module for the mode.
                    else
                    {
                        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "struts path is null");
                        }
                        String portletModePrefix = getPrefixForMarkupAndMode(BaseImplUtil.getPortletMode(request), request, servletContext);
                        prefix = portletModePrefix;
                    }
                }
                // We have an absolute path (ie http://xxxxxx) so we use
                // the prefix of the previous command if we have one.
                else
                {
                    // An absolute URL carries no module, so the prefix of the previous command is
                    // reused.
                    CommandManagerFactory commandMgrFact = CommandManagerFactory.getFactory(servletContext);
                    try {
                        IViewCommand previousCommand = commandMgrFact.getCommand(request, null);
                        // A missing command, or one that is not a WpsStrutsViewCommand, selects
                        // the default module.
                        prefix = previousCommand instanceof WpsStrutsViewCommand ? ((WpsStrutsViewCommand)previousCommand).getPrefix(request) : "";
                    }
                    catch (PortletException e) {
                        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "Previous command non existant, or not WpsStrutsViewCommand, using default module");
                        }
                        prefix = "";
                       
                    }
                }
            } else {
                // We have no struts path specified
                // so get the appropriate module for this mode.
                String portletModePrefix = getPrefixForMarkupAndMode(BaseImplUtil.getPortletMode(request), request, servletContext);
                prefix = portletModePrefix;
            }
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "set the selection application to " + prefix);
            }
            RequestUtils.selectModule(prefix, request, servletContext);

        }
        else
        {
            
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "not extension mapping");
            }
        }
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
        }
    }
        
    /**
     * Internal method that checks if the path data uses an
     * extension mapping.
     * @param tarRenderData Path data to be checked.
     * 
     * @return Boolean true if extension mapping of false if not.
     */
    private static boolean isExtensionMapping(PathData tarRenderData) {
        boolean isExtensionMapping = false;
        // Path data without struts information counts as "not an extension mapping", so no module
        // is selected.
        try {
            WpsStrutsInfo info = tarRenderData.getStrutsInfo();
            String path = info.getStrutsServletMapping();
            
            if (path.startsWith("*.")) {
                isExtensionMapping = true;
            }
        } catch (Exception e) {
            // the data used was most likely not put there by an action servlet
        }
        
        return isExtensionMapping;
    }
        
    /**
     * Internal method that checks to see if the mode has ever been used.
     * @param request Current request.
     * @return true if a command exists for the request.
     */
    private static boolean modeAccessed(PortletRequest request) {
        // Any failure while fetching the command counts as "mode never accessed".
        boolean accessed = true;
            IViewCommand command = null;
            try {
                command = getCommand(request);
            }
            catch (Exception e)
            {
                //apparently the command was never created.
            }
            if (command == null) {
                accessed = false;
            }
           return accessed;
    }


    /**
	 * Check if the current mode is different than the 
	 * last one. This method uses the session data to determine
	 * whether the mode is different.
	 * 
	 * @param request Current request.
	 * 
	 * @return Boolean true if the mode is different and false if it has not. 
	 */
	static public boolean isAModeChange(PortletRequest request) {

		String			methodName = "WpsStrutsUtil.isAModeChange";
		boolean			result = false;

		// The modes are compared by identity. With no mode stored in the session yet, this counts
		// as a mode change.
		if (getPreviousMode(request) != BaseImplUtil.getPortletMode(request)) {

			result = true;
		}

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 

			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "mode change is  " + result);
		}

		return result;
	}


	/**
	 * Get the previous mode from the session. If
	 * no mode is found, return null.
	 * 
	 * @param request Current request.
	 * 
	 * @return The previous mode or a null if the mode
	 * was not found.
	 */
	static public Portlet.Mode getPreviousMode(PortletRequest request) {

		// The session key goes through encodeName so that each portlet keeps its own previous
		// mode. If encoding is unavailable, all portlets share one key.
		String			methodName = "WpsStrutsUtil.getPreviousMode";
		
		// Get the previous mode if possible
		Portlet.Mode     previousMode = (Portlet.Mode)request.getPortletSession().getAttribute(
			encodeName(request, "spf_PreviousMode"));

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 

			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName,
				"previous mode is  " + previousMode + " and mode is " + request.getMode());
		}

		return previousMode;
	}


	/**
	 * Get the module prefix based on the mode and the current
	 * portlet markup name.
	 * 
	 * @param mode The current portlet mode. 
	 * 
	 * @param request A portlet request.
	 * 
	 * @return Prefix for the corresponding portlet mode.
	 */
	static private String getPrefixForMarkupAndMode(Portlet.Mode mode, PortletRequest request, ServletContext servletContext) {

		String			methodName = "WpsStrutsUtil.getPrefixForMarkupAndMode";
		
		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
			s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
		}
        
		// The first candidate path that is a registered module prefix wins. The order comes from
		// s_clientMethodsForSearch, which is null until parseModuleSearchPath runs.
		String prefix = "";
        // Initialize the path dispenser so that it will return the paths in the correct order
		ClientPathDispenser dispenser = new ClientPathDispenser(s_clientMethodsForSearch, mode, request, null, getModeMappings());
        
        // Step through the path list looking for a matching prefix
		while (dispenser.hasNext()){
            // get a path from the dispenser
            String path = dispenser.next();
            
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "the path is " + path);
			}
            
            // See if it is a valid token for prefix
            if (findPrefix(servletContext, path)) {
                prefix = path;
                break;
            }
        }
        
 		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "the prefix is " + prefix);
 		}

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
			s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, "WpsStrutsUtil.getPrefixForMarkupAndMode");
		}

            // If no prefix is found an empty string is returned
		return prefix;
	}


	/**
	 * Check if the specified prefix is valid, that is, there is a
	 * corresponding prefix that is defined by struts.
	 * 
	 * @param servletContext  Servlet context that contains the struts information.
	 * 
	 * @param prefix String to be verified.
	 * 
	 * @return <code>true</code> A valid prefix and <code>false</code> if the prefix
	 * is not valid.
	 */
	static private boolean findPrefix(ServletContext servletContext, String prefix) {
		String			methodName = "WpsStrutsUtil.findPrefix";

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 

			s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, " look for prefix " + prefix);
		}

		// The match is exact and case-sensitive, so "admin" does not match "/admin".
		// getPrefixFromPath tries both spellings for that reason.
		String[]			prefixes = RequestUtils.getModulePrefixes(servletContext);
		boolean			result = false;

		// Step through all the prefixes looking for your prefix 
		for (int loop = 0; loop < prefixes.length && result == false; loop++) {

			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 

				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "check prefix \"" + prefixes[loop] + "\"");
			}

			if (prefix.equals(prefixes[loop])) {

				result = true;
			}
		}

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 

			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, " foundPrefix returned " + result);

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 

			s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
		}
		}
		return result;
	}


	/**
	 * Get configuration for a module based on the prefix 
	 * specified in the request.
	 * 
	 * @param request The servlet request being processed
	 * 
	 * @return The corresponding configuration. Returns a null value is a
	 * configuration is not found.
	 */
	static public ModuleConfig getModuleConfig(HttpServletRequest request) {

		// This attribute is what RequestUtils.selectModule sets. It is null until a module has
		// been selected for the request.
		return (ModuleConfig)request.getAttribute("org.apache.struts.action.MODULE");
	}


    /**
     * Get configuration for a module based on the prefix 
     * specified.
     * 
     * <p>The configuration in the servlet context must match 
     * the prefix (except that a leading slash is added). 
     * If the prefix is null or empty, the default module
     * is used.
     * 
     * @return A ModuleConfig object or null if it is not found.
     */
    static public ModuleConfig getModuleConfig(ServletContext servletContext, String prefix) {

        String			methodName = "getModuleConfig";

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 

            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
        }

        ModuleConfig			moduleConfig = null;
        // The name of the module
        String			key = "org.apache.struts.action.MODULE";

        //  Now concatenate the prefix (prepending a "/" if it is missing)
        if ((prefix != null) && (prefix.length() > 0)) {

            // Example: "admin" becomes key "org.apache.struts.action.MODULE/admin". A null or
            // empty prefix reads the default module key.
            if (prefix.startsWith("/") == false) {

                prefix = "/" + prefix;
            }
            key = key + prefix;
        }

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 

            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "key is " + key);
        }

        // An attribute of another type under this key causes a ClassCastException.
        moduleConfig = (ModuleConfig)servletContext.getAttribute(key);

        if (moduleConfig == null) {

            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 

                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "Could not find Module Config");
            }
        }

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 

            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
        }

        return moduleConfig;
    }
    /**
	 * Get the ActionServlet from within the servlet context.
	 * 
	 * @return org.apache.struts.action.ActionServlet The action servlet, will return
	 *         null if ActionServlet is not found.
	 */
	static public ActionServlet getActionServlet(ServletContext servletContext) {

		Object obj = servletContext.getAttribute("org.apache.struts.action.ACTION_SERVLET");
		if (obj != null)
			return (ActionServlet)obj;
		else
			return null;

	}

	/**
	 * Get just the prefix of the current configuration.
	 * 
	 * <p>This method returns the prefix - the base prefix of
	 * every action path.
	 * 
	 * @param request The servlet request being processed.
	 * 
	 * @return String The prefix value. If no prefix 
	 * is specified, an empty string is returned. 
	 * 
	 * @see getModuleConfig
	 */
	static public String getPrefix(HttpServletRequest request) {

		String          prefix = "";
		
		ModuleConfig   moduleConfig = getModuleConfig(request);

		if (moduleConfig != null) {

			prefix = moduleConfig.getPrefix();
		}
		return prefix;
	}
	
	/**
	 * Get the request processor from the servlet context.  
	 * If it doesn't exist, instantiate and
	 * add it to the context for subsequent access.  
	 * 
	 * <p> Based upon org.apache.struts.util#getRequestProcessor,
	 *     modified to retrieve the appropriate ModuleConfig for setting
	 *     up the request processor.
	 * 
	 * @param request The servlet request we are processing
	 * @param servletContext The ServletContext we are processing a request for
	 * 
	 * @return RequestProcessor The request processor to use
	 * 
	 */
	public static RequestProcessor getRequestProcessor(HttpServletRequest request, ServletContext servletContext) {

		String			methodName = "WpsStrutsUtil.getRequestProcessor";

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 

			s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
		}

		// Each module has its own processor. Example: module "/admin" gives key
		// "org.apache.struts.action.REQUEST_PROCESSOR/admin", and the default module gives no
		// suffix.
		String			key = new StringBuffer("org.apache.struts.action.REQUEST_PROCESSOR").append(getPrefix(request)).toString();

		RequestProcessor		processor = (RequestProcessor)servletContext.getAttribute(key);

		if (processor == null) {

			// Any Throwable, such as no module selected or a processor class that cannot be
			// loaded, is only traced, and null is returned.
			try {

				ModuleConfig   moduleConfig = getModuleConfig(request);
				ActionServlet actionServlet = getActionServlet(servletContext);
				
				processor = (RequestProcessor) RequestUtils.applicationInstance(moduleConfig.getControllerConfig().getProcessorClass());

				// Initialize with our ActionServlet and ModuleConfig for the 
				// specified application.
				processor.init(actionServlet, moduleConfig);

				synchronized (servletContext) { 

					servletContext.setAttribute(key, processor);
				}
			} catch (Throwable t) {

				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 

					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, 
						"Error getting request processor", t);
				}
			}
		}

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 

			s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
		}

		return processor;
	}

	/**
	 * Returns true if the RequestProcessor for the specified module extends
	 * WpsRequestProcessor, otherwise returns false.
	 * @param servletContext
	 * @param prefix
	 * @return
	 */
	public static boolean isValidRequestProcessor(ServletContext servletContext, String prefix) {
			 	
		String methodName = "WpsStrutsUtil.isValidRequestProcessor";

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
		
			s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "Checking request processor in module with prefix \"" + prefix + "\"");
			}
			
		//We need to check whether the request processor extends WpsRequestProcessor
		ModuleConfig m = getModuleConfig(servletContext, prefix);
		Class reqProcClass = null;
			
		// The prefix must name an existing module, because the config read above is dereferenced
		// here without a check.
		String reqProcClassName = m.getControllerConfig().getProcessorClass();
			
		try {
			// Loaded as Struts loads the processor: through the web application's class loader.
			reqProcClass = RequestUtils.applicationClass(reqProcClassName);
		} catch (ClassNotFoundException cnfe) {
				
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR)) { 
				s_traceLogger.text(WpsStrutsTraceLogger.ERROR, methodName, messages.getMessage("error.request.processor.noclassdef", reqProcClassName));
			}
				
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
				s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
			}
			return false;
		}
		
		// The configured class counts as valid when it is WpsRequestProcessor itself or any
		// subclass of it.
		if (!WpsRequestProcessor.class.isAssignableFrom(reqProcClass)) {
			
			//Log error
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR)) { 
				
				s_traceLogger.text(WpsStrutsTraceLogger.ERROR, methodName, messages.getMessage("error.request.processor.invalid", reqProcClassName, "\"" + prefix + "\"") + messages.getMessage("error.request.processor.notsubclass"));
			}
			
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
				
				s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
			}
				
			return false;
		}
		else {
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
				
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "The request processor " + reqProcClassName + " in module with prefix \"" + prefix + "\" is valid.");
				s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
			}
		
			return true;
		}
	}

	/**
	 * Set the module search path.
	 * 
	 * @param newProperty The value of the search path.
	 */
	static public void setModuleSearchPath(String newProperty) {
		// The new value takes effect only after parseModuleSearchPath runs.
		s_moduleSearchPath = newProperty;
	}

    /**
     * Parse the module search path.
     * 
     * <P>This method parses the search path value and creates a ArrayList with the
     * data in the search entry. The purpose of the work is to avoid the cost of parsing 
     * the string during each search.
     * </P>
     */
    static public void parseModuleSearchPath() {
        String methodName = "WpsStrutsUtil.parseModuleSeachPath()";
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, " the seach path is  " + s_moduleSearchPath);
        }
        s_clientMethodsForSearch = BaseImplUtil.parseSearchPath(s_moduleSearchPath);
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
        }
    }

	/**
	 * Include another URI in the current portlet.
	 * <p>The results of the inclusion are used to construct the output
	 * from the current portlet.</p>
	 * 
	 * <ul>
	 * <li>With a page context, the page context include is used.</li>
	 * <li>With an include search path, the file is searched for along the path.</li>
	 * <li>With a portlet context, the portlet include of the portlet context is used.</li>
	 * <li>Otherwise the RequestDispatcher.include() call of the servlet context is used.</li>
	 * </ul>
	 * 
	 * @param newURLString The URI to which the request should be
	 * 					   routed for processing.
	 * 
	 * @param pRequest     Portlet request.
	 * 
	 * @param pResponse    Portlet response that will be returned to the user.
	 * 
	 * @param context      Execution context. 
	 * 
	 * @exception IOException, ServletException
	 * 
	 * @see #setIncludeSearchPath
	 * @see #parseIncludeSearchPath
	 * 
	 */
	static public void include(String newURLString, PortletRequest pRequest, PortletResponse pResponse, ViewCommandExecutionContext context) throws IOException, ServletException {
		String			methodName = "WpsStrutsUtil.include";


		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {

			s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "uri: " + newURLString);
		}


		PortletContext portletContext = context.getPortletContext();

		// Set the include path info attribute to an empty value.
		pRequest.setAttribute(INCLUDE_PATH_INFO,"");
       
		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, " we have jsp, include it: " + newURLString);
		}
		
		//  If we have a page context, use its
		// object rather than the portlet context.
		if(context.getPageContext()!=null) {
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, " use pageContext.include");
			}
			context.getPageContext().include(newURLString);	
		}
		else {
			// A configured include search path takes precedence over the portlet context.
			if (s_parsedIncludeSearchPath != null) {
				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, " we have an include seach path");
					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "s_parsedIncludeSearchPath: " + s_parsedIncludeSearchPath);
				}
				// search the path for a file to include
				String foundFile = BaseImplUtil.findFile(newURLString, pRequest, context.getPortletContext(), s_parsedIncludeSearchPath, getModeMappings());
				// When the file is not found and the existence check is off, nothing is included
				// and no error is raised.
				if (foundFile != null)
					BaseImplUtil.include(newURLString, pRequest, pResponse, context.getServletContext(), s_parsedIncludeSearchPath, getModeMappings());
				else {
					if (s_checkFileExistence)
					{
						String			msgText =  messages.getMessage("error.executing.command");
						throw new PortletException(msgText);
					}
				}
			} 
			else 
			{
				
				// Existence is checked against the servlet context, but the include itself goes
				// through the portlet container.
				if (portletContext != null) {
					String foundFile = BaseImplUtil.findFile(newURLString, pRequest, context.getServletContext());
					if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
						s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, " we have a portlet context");
						s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, " include file " + foundFile);
					}
					
					if (foundFile != null)
					{
						portletContext.include(newURLString, pRequest, pResponse);
					}
					else {
						if (s_checkFileExistence)
						{
							String			msgText =  messages.getMessage("error.executing.command");
							throw new PortletException(msgText);
						}
					}    
				} 
				else {
					// Without a portlet context use the RequestDispatcher
					RequestDispatcher  requestDispatcher = context.getServletContext().getRequestDispatcher(newURLString);
					if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
						s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, " we don't have a portlet context");
					}
					// Without a dispatcher, a 400 error command is saved and executed in place of
					// the include, and no exception is thrown.
					if (requestDispatcher == null){
						ErrorResponseInfo info = null;
						String  errorMsg = messages.getMessage("error.include.uri", newURLString);
						info = new ErrorResponseInfo(HttpServletResponse.SC_BAD_REQUEST, errorMsg);
        
						WpsStrutsViewCommand command = ViewCommandFactory.getFactory(context).createCommand(info, pRequest, context);
						command.saveCommand(pRequest);
						command.execute(pRequest, pResponse, context);
					} 
					else {
						if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
							s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, " include the file using the request dispatcher");
						}
						requestDispatcher.include(pRequest, pResponse);
					} 
				}  
			}
		}    
        
		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
			s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
		}
	}

	/**
	 * Set the value for the search path for an include.
	 * 
	 * @param newProperty The value of the search path.
	 */
	static public void setIncludeSearchPath(String newProperty) {
		// The new value takes effect only after parseIncludeSearchPath runs.
		s_includeSearchPath = newProperty;
	}

    /**
     * Parse the include search path.
     * <P>This method parses the search path value and creates a ArrayList with the
     * data in the search entry. The purpose of the work is to avoid the cost of parsing 
     * the string during each search.
     * </P>
     * 
     * @see #include
     */
    static public void parseIncludeSearchPath() {
        String methodName = "WpsStrutsUtil.parseIncludeSeachPath()";
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, " the seach path is  " + s_includeSearchPath);
        }
        s_parsedIncludeSearchPath = BaseImplUtil.parseSearchPath(s_includeSearchPath);
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
        }
    }

	/**
	 * Has the include search path been parsed.
	 * 
	 * @return boolean <code>true</code> The include path has been set.<br>
	 * 				   <code>false</code> The include path has not been set.
	 * 
	 * @see #setIncludeSearchPath(String newProperty)
	 */
	static public boolean isIncludePathSet() {
		boolean			rc = false;

		// This reports whether the path has been parsed, not whether setIncludeSearchPath was
		// called.
		if (s_parsedIncludeSearchPath != null)
			rc = true;

		return rc;
	}

	/**
	 * Get the parsed include path to be used when searching for a file to include.
	 * 
	 * @return The parsed path, or null if it has not been set.
	 */
	static public ArrayList getParsedIncludePath() {
		return s_parsedIncludeSearchPath;
	}


	static synchronized public HashMap getModeMappings(){

		// The map copies the mode strings on its first use. Later setModePrefix calls do not
		// change it, while getModePrefix reads the current values. The method is synchronized, so
		// no caller sees the map before it is filled.
		if (null == s_modeMappings) {
			// There is no mapping list yet. Create a list and install the default mappings.
			s_modeMappings = new HashMap();
			s_modeMappings.put(Portlet.Mode.VIEW, s_viewMode);
			s_modeMappings.put(Portlet.Mode.EDIT, s_editMode);      
			s_modeMappings.put(Portlet.Mode.CONFIGURE, s_configureMode);
			s_modeMappings.put(Portlet.Mode.HELP, s_helpMode);
		}
      
		return s_modeMappings;
    
	}

	static public boolean isPathAbsolute (String path)
	{
		// A path starting with "http" is treated as an absolute URL.
		boolean					absolute = false;
		if (path !=null && path.startsWith("http"))
			absolute = true;
		return (absolute);
	}

	/**
	 * Return a URL that is the same host system.
	 * 
	 * <p>The method checks if a full URI is a URI on this system. If so, it removes
	 *    the host name and other data from the URI and returns the file part.
	 *    All other URLs are returned as they are.
	 * </p>
	 * 
	 * @param pRequest A portlet request.
	 *
	 * @param strutsURI The URI passed by the caller.
	 * 
	 * @return String A URI with the host name removed or the original URI passed in.
	 */
	static public String fixupURL(PortletRequest pRequest, String strutsURI) {

		String			retAction = strutsURI;
		if (isPathAbsolute(strutsURI)) {

			try {

				String			methodName = "WpsStrutsUtil.fixupURL";

				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {

					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "strutsURI begins with http");
				}
				// A malformed URL leaves the URI unchanged.
				URL				url = new URL(strutsURI);

				String			servletHost = BaseImplUtil.getHost(pRequest);

				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {

					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "servlet host is " + servletHost);
				}

				// The host is compared exactly and the port is ignored.
				if (url.getHost().equals(servletHost)) {

					retAction = url.getFile();
				}
			} catch (MalformedURLException mue) {
				// In this case the original URI is returned.
			}
		}

		return retAction;
	}

	/**
	 * Set a flag so use the group mapping for access determination instead of the
	 * roles themselves.
	 * 
	 * @param value Set the flag to true if we want to use the group mapping.
	 */
	static public void setUseGroupsForAccess(boolean value) {
		s_useGroupsForAccessDetermination = value;
	}

	/**
	 * Get the flag that tells whether the group mapping is used for access determination.
	 * 
	 * @return boolean true if we are to use the group mapping. 
	 */
	static public boolean getUseGroupsForAccess() {
		return s_useGroupsForAccessDetermination;
	}


	/**
	 * Decide if a user is within a group. The method checks whether the
	 * user is in one of the groups named by the roles passed in.
	 * 
	 * @param roles The role names to check.
	 * @param request The request of the user.
	 * 
	 * @return boolean <code>true</code> The user is a member of the group.
	 *                 <code>false</code> The user is not a member of the group.
	 */
	static public boolean isUserInGroup(String[] roles, HttpServletRequest request) {

		String			methodName = "WpsStrutsUtil.isUserInGroup";

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
			s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
		}

		// Role and group names are compared case-sensitively. An empty roles array gives false.
		String []			groups = BaseImplUtil.getCommonNameGroups(request);
		boolean			isUserInGroup = false;

		// Check all the groups the user is in against the roles.
		for (int loop=0; loop<roles.length && isUserInGroup == false; loop++) 
		{
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "Check user's \"role\" " + roles[loop]);
			}
			for (int loop2 = 0; loop2 < groups.length && isUserInGroup == false; loop2++) 
			{
				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "against \"group\" " + groups[loop2]);
				}
				if (roles[loop].equals(groups[loop2])) {
					isUserInGroup = true;
				}
			}
		}

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
			s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
		}
		return isUserInGroup;
	}

	
	/**
	 * Strip the Servlet Context prefix from a real path
	 * to arrive at a path that can be specified to
	 * c:include or rd.include
	 * 
	 * @param servletContext The ServletContext
	 * @param absolutePath The absolute path
	 * 
	 * @return A path that is a path relative to the current application context
	 */
	static public String getContextRelativePath(ServletContext servletContext, String absolutePath)
	{	
		//by default, the relative path is the absolute path
		String relativePath=absolutePath;
		
		// The context root's real path is worked out once and cached as a servlet context
		// attribute for later calls.
		String ctxPrefix = (String) servletContext.getAttribute("spf_ContextPathPrefix");
		if (ctxPrefix==null)
		{	
			// Derive the context prefix from the real path of a dummy file.
			String			dummyPath = "/dummy.html";
			// getRealPath returns null when the application is not expanded on disk. No prefix is
			// then cached, and every path is returned unchanged.
			String realPathFile=servletContext.getRealPath(dummyPath);
			if (realPathFile != null) 
			{
				// Backslashes are turned into forward slashes so that the search for "/dummy.html"
				// works on Windows paths.
				realPathFile=realPathFile.replace('\\','/');
				
				int ndx=realPathFile.lastIndexOf(dummyPath);
				if (ndx > 0) 
				{
					// The trailing slash is kept. Example: "C:/apps/web/dummy.html" gives the
					// prefix "C:/apps/web/".
					realPathFile=realPathFile.substring(0,ndx+1);
					ctxPrefix = realPathFile;
					synchronized (servletContext)
					{
						servletContext.setAttribute("spf_ContextPathPrefix", ctxPrefix);
					} 
				}
			} 
		}	
		
		// Cutting at length-1 keeps the leading slash. Example: "C:/apps/web/jsp/a.jsp" with the
		// prefix above gives "/jsp/a.jsp".
		if (null != ctxPrefix && absolutePath.startsWith(ctxPrefix))
		{			
		// Strip the context path from the absolute path to get the relative path
		// (leaving the leading slash in place)
						relativePath = absolutePath.substring(ctxPrefix.length()-1);
			if ( s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
						
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE,"getContextRelativePath", 
					"Found content relative path \""+relativePath +"\" from original path \"" + 
					absolutePath + "\"");
			}
		} 

		return relativePath;
	}


	/**
	 * Returns an instance of the appropriate ViewCommand factory for the specific 
	 * application. 
	 * 
	 * @param config Package specific configuration.
	 *
	 * @param context Current context.
	 *
	 * @param actionServlet Current instance of the WpsActionServlet.
	 * 
	 * @return ViewCommandFactory An instance of a viewCommandFactory class.
	 */
	static public ViewCommandFactory initializeViewCommandFactory(ModuleConfig config, ModuleContext context,
		ActionServlet actionServlet) {

		String			methodName = "initializeViewCommandFactory";

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {

			s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
		}

		// The factory is created at most once per module context. Later calls return the stored
		// one.
		ViewCommandFactory factory = ViewCommandFactory.getFactory(context);
		if (null == factory) {

		//   Get the factory from plugin
			Object factoryObj = PluginConfig.getPluginObject(actionServlet, config, "wps_struts_plugin_ViewCommandFactory");

			// Without a plugin entry, the default factory is used.
			if (null == factoryObj) {

				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, messages.getMessage("view.command.factory.null"));
				}
				factory = new ViewCommandFactory();
			} else {

				if (factoryObj instanceof ViewCommandFactory) {

					factory = (ViewCommandFactory)factoryObj;
					if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
						s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "found plugin provided ViewCommandFactory " + factory);
					}
				} else {

					// A plugin object of the wrong type is logged as an error and replaced by the
					// default factory.
					String msgText = messages.getMessage("error.view.command.factory.invalid"); 
					if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR)) {
						s_traceLogger.text(WpsStrutsTraceLogger.ERROR, methodName, msgText);
					}
					// The factory is not correct. Use the default and log the error.
					factory = new ViewCommandFactory();
				}
			}
			// Store the factory for later use.
			ViewCommandFactory.setFactory(context, factory);
		}

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {

			s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
		}

		return factory;
	}

	/**
	 * Returns an instance of the appropriate Error Response formatter. 
	 * 
	 * @param config Package specific configuration.
	 *
	 * @param context Current context.
	 *
	 * @param actionServlet Current instance of the WpsActionServlet.
	 * 
	 * @return IErrorResponseFormatter An instance of an ErrorResponseFormatter class.
	 */
	public static IErrorResponseFormatter initializeErrorResponseFormatter(ModuleConfig config, ModuleContext context, ActionServlet actionServlet) {
		String methodName = "initializeErrorResponseFormatter";		
		
		// The formatter is cached in the module context, so the plugin is consulted only once per
		// module.
		IErrorResponseFormatter errorResponseFormatter = (IErrorResponseFormatter)context.getObject("spf_ErrorResponseFormatter");
		if(errorResponseFormatter == null)
		{
			//Get the formatter from plugin
			Object errorResponseFormatterObj = PluginConfig.getPluginObject(actionServlet, config, "wps_struts_plugin_ErrorResponseFormatter");
			
			if(null == errorResponseFormatterObj){
				
				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
					s_traceLogger.text(WpsStrutsTraceLogger.TRACE,methodName, "creating default ErrorResponseFormatter");
				}
				
				errorResponseFormatter = new DefaultErrorResponseFormatter();
			}
			else{
				// A plugin object of the wrong type is replaced by the default formatter, and this
				// is only traced.
				if(errorResponseFormatterObj instanceof IErrorResponseFormatter){
					errorResponseFormatter = (IErrorResponseFormatter)errorResponseFormatterObj;
					
					if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
						s_traceLogger.text(WpsStrutsTraceLogger.TRACE,methodName, "found plugin provided ErrorResponseFormatter " + errorResponseFormatter);
					}
				}
				else{ 
					if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
						s_traceLogger.text(WpsStrutsTraceLogger.TRACE,methodName, "Found Error response formatter which is not instance of IErrorResponseFormatter. Using default instead");
					}
					
					// The formatter is not correct. Use the default.
					errorResponseFormatter = new DefaultErrorResponseFormatter();
				}
			}
			// Store the error response formatter for later use.
			context.storeObject("spf_ErrorResponseFormatter", errorResponseFormatter);
		}
		return errorResponseFormatter;
	}

	/**
	 * Find a registered handler for a specified exception.
	 * 
	 * @param exception Exception thrown.
	 * 
	 * @param request Http request; the current module must be selected in it.
	 * 
	 * @param response Http response.
	 * 
	 * @param context Execution context.
	 * 
	 * @return WpsStrutsViewCommand A command that will execute the registered exception,
	 * or null.
	 */
	static public WpsStrutsViewCommand processException(Exception exception, HttpServletRequest request, HttpServletResponse response, ViewCommandExecutionContext context){
        WpsStrutsViewCommand viewCommand = null;
        String methodName = "processException";
        // Extract the module config from the request
        try {
            ModuleConfig moduleConfig = getModuleConfig(request);
            // Without a module selected in the request, no handler can be looked up and null is
            // returned.
            if (moduleConfig != null) {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 

                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "module prefix is " + moduleConfig.getPrefix());
                }
                ModuleContext moduleContext = context.getModuleContext();
                     ViewCommandExecutionContext ec = new ViewCommandExecutionContext(context.getPortletContext(), moduleContext, context.getServletContext());        
                ExceptionConfig			exceptionCfg = null;
                String					exceptionName = null;
                
                // The search walks up the class hierarchy, so an exception class without its own
                // handler uses the handler of its nearest superclass that has one. The walk ends
                // after java.lang.Object.
                Class							exceptionClass = exception.getClass();
									
                // Look for a handler for the exception class or one of its superclasses
                do {
                    exceptionName	= exceptionClass.getName();
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
                        s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName,"look for global exception handler for exception " + exceptionName);
                    }
                    exceptionCfg = moduleConfig.findExceptionConfig(exceptionName);
                    if (exceptionCfg != null) {
                        break;
                    }
                    exceptionClass	= exceptionClass.getSuperclass();
                } while (exceptionClass != null);
    	
                // Is there a global exception handler? If so execute it
                if (exceptionCfg == null) {

                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 

                        s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName,
                            "Could not find a global exception handler for exception " + exception.getClass().getName());
                       
                    }
                    // The list of configured handlers is walked only for tracing.
                    ExceptionConfig confList[] = moduleConfig.findExceptionConfigs();
                    for (int i = 0; i < confList.length; i++) {
                       	if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
                            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName,"global exception handler " + confList[i].getType());
                       	}
                    }
            	
                    // If the exception is a WPS Struts Exception, we return a
                    // view command with a 500 error and a message indicating that
                    // an unhandled exception occurred.
                    if(exception instanceof WpsStrutsException)
                    {
                        // Only a WpsStrutsException becomes a 500 error command. For any other
                        // unhandled exception, null is returned and executeCommand rethrows the
                        // original.
                        viewCommand = ViewCommandFactory.getFactory(moduleContext).createCommand(
                            new ErrorResponseInfo(
                                HttpServletResponse.SC_INTERNAL_SERVER_ERROR, 
                                messages.getMessage("error.unhandled.exception", exception)), request, ec);
                    }
                    return viewCommand;
                }	
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR)) { 	

                    s_traceLogger.text(WpsStrutsTraceLogger.ERROR, methodName,
                        messages.getMessage("exception.global.handler", exception.getClass().getName()));
                }
        		
                // A new handler instance is created for every exception processed.
                ExceptionHandler exHandler = (ExceptionHandler)RequestUtils.applicationInstance(exceptionCfg.getHandler());
                // A handler configured without a path produces no command, and null is returned.
                if (exceptionCfg.getPath() != null) {

                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR)) { 

                        s_traceLogger.text(WpsStrutsTraceLogger.ERROR, methodName,messages.getMessage("exception.config.path", exceptionCfg.getPath()));
                    }
                    // The mapping and form are passed as null, so the handler has to cope with
                    // both being absent. A null forward fails in the next line and ends in the
                    // catch with a null result.
                    ActionForward			forward = exHandler.execute(exception, exceptionCfg, null, null, request, response);
                    String					strutsPath = forward.getPath();
                    // The forward path is resolved like any other tile URI, including action
                    // processing when it matches the servlet mapping.
                    viewCommand = createViewCommand(strutsPath, request);
                } else {

                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR)) { 
                        s_traceLogger.text(WpsStrutsTraceLogger.ERROR, methodName,messages.getMessage("exception.config.no.path"));
                    }
                }
            }	
        }
        // Catch the rest of the possible unhandled exceptions. Try to avoid 
        // raising an exception here.
        catch(Exception managerException) {

            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR)) { 
                s_traceLogger.text(WpsStrutsTraceLogger.ERROR, methodName,  messages.getMessage("error.exception.caught", managerException.toString()));
                s_traceLogger.text(WpsStrutsTraceLogger.ERROR, methodName, messages.getMessage("command.null"));
            }
            viewCommand = null;
        }
        return viewCommand;
    }

	/**
	 * Get the ActionMapping object corresponding to a URI path.
	 * This object contains the information related to the specified URI.
	 *@param strutsURI The URI to be used for the search.
	 *
	 *@param request The Portlet request.
	 *
	 *@param strutsInfo The current struts portal plugin information.
	 *
	 *@param servletContext The current servletContext.
	 *
	 *@return ActionMapping object corresponding to the URI.
	 * 
	 */
	public static ActionMapping getActionMapping(String strutsURI, PortletRequest request, WpsStrutsInfo strutsInfo, 
		ServletContext servletContext) {

		String			methodName = "getActionMapping";
		ActionMapping		actionMapping = null;

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 

			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "uri is  " + strutsURI);
		}

		// Must match as application mapping or call is unknown
		if (matchesServletMapping(strutsURI, strutsInfo)) {
			String			strutsPath = strutsURI;

			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 

				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "path is  " + strutsPath);
			}

			// An absolute path (http://xxxx for example) has no action mapping.
			if (isPathAbsolute(strutsPath) == false) {

				// A module must already be selected in the request, because its config is
				// dereferenced without a check.
				String		oldPrefix = getModuleConfig(request).getPrefix();
				// Select the module based on the path.
				RequestUtils.selectModule(getPrefixFromPath(strutsPath, request), request, servletContext);

				// The lookup uses the module selected just above and falls back to the module's
				// unknown action.
				actionMapping = findActionMapping(removePrefix(request, strutsPath), request, strutsInfo);

				// The caller's module selection is put back.
				RequestUtils.selectModule(oldPrefix, request, servletContext); // Revert to the old module mapping.
			} else {

				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 

					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "path is absolute, just return as is");
				}
			}
		}
		return actionMapping;
	}

	/**Searches the module containing the uri and returns the  ActionMapping Object
	 *
	 *@param uri The URI to be used to locate the corresponding ActionMapping.
	 *
	 *@param request The current request.
	 *
	 *@param strutsInfo The current struts information.
	 *
	 *@param servletContext The context of the application containing the module selected.
	 *
	 *@return ActionMapping object corresponding to the URI.
	 */
    public static ActionMapping findActionMapping(String uri, PortletRequest request, WpsStrutsInfo strutsInfo, ServletContext servletContext) {
        String methodName = "findActionMapping";
        ActionMapping actionMapping = null;
        // Extract the prefix for action (if any present) in the calling path
        String prefix = getPrefixFromPath(uri, request);
        // Invoking path without the prefix (if any)
        String path = uri.substring(prefix.length());
        // The query is dropped before the lookup. Example: "/admin/edit.do?id=3" with mapping
        // "*.do" gives prefix "/admin" and action path "/edit".
        int questionMarkPos = path.indexOf('?');
        if (questionMarkPos != -1)
            path = path.substring(0, questionMarkPos);
        String strutsPath = removeServletMapping(path, strutsInfo);

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "prefix is " + prefix + " and path is " + strutsPath);    
        }
        // find the Module Config object corresponding to this path prefix to retrieve Action mapping
        ModuleConfig moduleConfig = (ModuleConfig) servletContext.getAttribute("org.apache.struts.action.MODULE" + prefix);
        if (moduleConfig != null) {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "module prefix is " + moduleConfig.getPrefix());
            }
            actionMapping = (ActionMapping) moduleConfig.findActionConfig(strutsPath);
        }
        return actionMapping;
    }

	/**
	 * Get the ActionMapping object corresponding to a URI path. This object contains
	 * a description of the resource to execute.
	 * 
	 *@param strutsAction The uri to find the ActionMapping for.
	 *
	 *@param request The portlet request.
	 *
	 *@param strutsInfo The web application and struts information.
	 *
	 *@return ActionMapping The Action Mapping for the corresponding path.
	 */
    public static ActionMapping findActionMapping(String strutsAction, PortletRequest request, WpsStrutsInfo strutsInfo) {
        String methodName = "findActionMapping";
        // This uses the module currently selected in the request. With no module selected, it
        // fails with a NullPointerException.
        ModuleConfig moduleConfig = getModuleConfig(request);
        ActionMapping actionMapping = (ActionMapping) moduleConfig.findActionConfig(removeServletMapping(strutsAction, strutsInfo));
        if (actionMapping == null) {

            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "did NOT find the action mapping");
            }

            // If there is no actionMapping, use the unknown mapping
            ActionConfig acfglist[] = moduleConfig.findActionConfigs();
            // The first action marked as unknown is used.
            for (int loop = 0; actionMapping == null && loop < acfglist.length; loop++) {
                if (acfglist[loop].getUnknown())
                    actionMapping = (ActionMapping) acfglist[loop];
            }
        }
        return actionMapping;
    }

	/**
	 * Get the base release number.
	 * 
	 * @return Release level reported by the base jar, or 0 if the base jar
	 * does not report one.
	 */
	static public int getBaseReleaseNumber() {

		return s_baseReleaseNumber;
	}

	/**
	 * Get the release number of this framework.
	 * 
	 * @return Release level.
	 */
	static public int getReleaseNumber() {

		return s_wpsReleaseNumber;
	}

    /**
     * Initialize the setting of the command prefixing.
     * 
     * @param commandPrefixNode String that identifies what the names of the commands should be.
     */
	static public void setCommandsPrefix (String commandPrefixNode) {
		// The test ignores case, and any other value selects mode-based naming. A null argument
		// throws.
		if (commandPrefixNode.equalsIgnoreCase("prefix"))
			s_commandPrefix = true;
		else
			s_commandPrefix = false;
	}

	/**
	 * Get the name of the prefix prepended into session and request attributes saved 
	 * by the ViewCommandManager.
	 *
	 * @param request The http servlet request.
	 * 
	 * @return The module prefix if command prefixing is set, otherwise the
	 * current mode. If neither applies, a zero length string is returned.  
	 */
	static public String getCommandsPrefix(HttpServletRequest request) {
		String	suffix = "";
		// With prefix naming and the default module, the result is "".
		if (s_commandPrefix)
			suffix = getPrefix(request);
		else if (request instanceof PortletRequest)
			suffix = ((PortletRequest)request).getMode().toString();
    	
		return suffix;
	}
    
    /**
     * Get the name of the previous mode to be prepended into a session and request attribute.
     * 
     * @param request The http servlet request.
     * 
     * @return The previous mode name, or null if there is none.  
     */
    static public String getPreviousCommandsPrefix(HttpServletRequest request) {
        String	suffix = null;
        // A request that is not a PortletRequest, or a session without a stored mode, gives null.
        if (request instanceof PortletRequest){
            Portlet.Mode previousMode = getPreviousMode((PortletRequest)request);           
            suffix = previousMode!=null ? previousMode.toString() : null;
        }
        
        return suffix;
    }

	/**
	 * Determine if the concrete portlet name specified in the query string matches the name
	 * of the current portlet.
	 * 
	 * @param request The portlet request.
	 * @param queryString The query passed to the portlet.
	 * 
	 * @return boolean <code>true</code> The query matches the concrete name. <code>false</code> the specified name
	 * does not match. Returns true on an exception.
	 */
	static public boolean matchConcretePortletName(PortletRequest request, String queryString) {
		String			methodName = "matchConcretePortletName";
		boolean			result = true;
		try {
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 	
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName,
					"The query string is " + queryString);
			}

			String			concreteName = null;
			// The cheap substring test avoids tokenizing queries that cannot contain the
			// parameter. Only '&' separates the pairs.
			if (queryString.indexOf("spf_concreteName") != -1) {
				StringTokenizer st = new StringTokenizer(queryString, "&");
				while (st.hasMoreTokens()) {

					String			token = st.nextToken();
					int				equalPos = token.indexOf('=');
					// A pair needs a non-empty name. The first occurrence of the parameter wins.
					if (equalPos > 0) {

						String			key = token.substring(0, equalPos);
						String			value = token.substring(equalPos + 1);

						if (key.equals("spf_concreteName")) {

							concreteName = value;
							break;
						}
					}
				}
			}

			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 	

				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName,
					"The concreteName is " + concreteName);
			}
			if (concreteName != null) {
				// We have a concrete name. Extract the name of the current portlet
				String			portletName = BaseImplUtil.getConcretePortletName(request);
				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 	

					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName,
						"The concrete portlet name is " + portletName);
				}

				// If the portlet name is null, don't do a compare.
				if (portletName != null) {

					// The names are compared exactly. A missing name on either side counts as a
					// match.
					if (portletName.equals(concreteName) == false) {
						result = false;
						if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 	

							s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName,
								"Name " + concreteName + " does not match");
						}
					}
				}
			}
		} catch (Exception e) {
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 

				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName,
					"Exception trying to process matchConcretePortletName, return true");
			}
			// Any failure, including a null query string, counts as a match.
			result = true;
		}

		return result;
	}


	/**
	 * Return a path for the struts forward name
	 * specified.
	 *
	 * @param forwardName Name of the forward as configured
	 * 
	 * @param servletContext The ServletContext
	 * 
	 * @param pRequest Request object
	 * 
	 * @return  Path to which this forward should redirect, or
	 * null if the forward could not be found.
	 */
	static public String getActionFromForward(String forwardName, ServletContext servletContext, PortletRequest pRequest){

		String						path;
		String						ncForwardName = null;
		String				forwardQueryString = "";
		String				methodName = "getActionFromForward";
		// A leading colon is stripped, so ":success" and "success" name the same forward.
		try{
			// Strip a leading colon if present.
			if( forwardName.startsWith(":"))
				ncForwardName = forwardName.substring(1);
			else 
			ncForwardName = forwardName;
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 

				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName,"Forward Message received is " + ncForwardName);
			}
		   
			// The default module is used unless a module prefix is found in the forward name
			// below.
			ModuleConfig moduleConfig = getModuleConfig(servletContext, "");

			// Check if the forward has query string
			int questionPos = ncForwardName.indexOf("?");
			// The query string is split off before the lookup and appended again to the resolved
			// path. Example: "success?x=2" looks up "success".
			if (questionPos!=-1) {
				forwardQueryString = ncForwardName.substring(questionPos + 1);
				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "query string is " + forwardQueryString);
				}
				ncForwardName = ncForwardName.substring(0, questionPos);
				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "forward without query string is " + ncForwardName);
				}
			}

			//Check if the concrete name in the QueryString matches before processing the forward
			if (matchConcretePortletName(pRequest,forwardQueryString))	{

				// The lookup runs only when the query names no concrete portlet or names this one.
				// Otherwise null is returned.
				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 	
					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "Check if forward message is prefixed ");
				}

				//After removing the query string if any, extract the prefix sent
				String prefix = getPrefixFromPath(ncForwardName, pRequest);
				if (null != prefix) {
					if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {  
						s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "forward prefix is " + prefix);
					}
					moduleConfig = getModuleConfig(servletContext, prefix);
					// The "+1" also drops the slash after the prefix. Example: "/admin/success"
					// with prefix "/admin" gives "success". A prefix of "" or "/" is not stripped.
					if (ncForwardName.startsWith(prefix) && prefix.length() > 1)
						ncForwardName = ncForwardName.substring(prefix.length() + 1);
				}


				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "Forward is " + ncForwardName);
					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "Module Config prefix is " + moduleConfig.getPrefix());
				}

				// Remove a leading slash
				if (ncForwardName.startsWith("/")) {
					ncForwardName = ncForwardName.substring(1);
				}


				// A missing module config throws here, and the catch below turns that into a null
				// result.
				ForwardConfig mapping = moduleConfig.findForwardConfig(ncForwardName);
            
				//  If there is a forward mapping, adjust the path to properly contain
				// the information for the current forward and application.
				if (mapping != null) {
					String				strutsPath = mapping.getPath();		// Format given to Struts

					if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
						s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "Path is " + strutsPath);
					}

					// add the query string to the strutspath
					if ( forwardQueryString.length() > 0) {
						// An existing query in the forward path is extended with '&'. Example:
						// "/view.do?a=1" plus "x=2" gives "/view.do?a=1&x=2".
						if  (strutsPath.indexOf("?")>0)
							strutsPath=strutsPath + "&" + forwardQueryString;
						else
							strutsPath=strutsPath + "?" + forwardQueryString;
					} 

					// Add the prefix to the path
					if (moduleConfig.getPrefix().length() > 0)
						strutsPath = moduleConfig.getPrefix() + strutsPath;	// full prefix including slash
				
					if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
						s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "Path with query string is " + strutsPath);
					}
					path=strutsPath;
				}   
				else
					//  There is no match with an existing forward
					path=null;
			}
			else {
				//We didn't match the concrete name
				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {  
					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "The specified concrete portlet name did not match");
				}
				path=null;
			}    

		}
		catch (Exception e) {
			// Any failure is reported as "forward not found".
			path=null;
		} 
		return path;
	}

	/**
	 * Encode an input name so that it is unique for the portlet.
	 * 
     * <p>Note: This method is equivalent to the method {@link WpsStrutsUtil#encodeName(PortletRequest,String) encodeName(PortletRequest,String)}.
     * </p>
     * @param pRequest The request being passed into
     *        the current portlet.
     * 
     * @param inputName Name to be encoded and made unique.
     * 
	 * @return  The encoded name to be used.
	 * 			Returns the unaltered string if the base encoding method
	 * 			is not available or fails.
     */
	public static String encodeName(HttpServletRequest pRequest, String inputName) {
		// The request is converted first, which can fall back to the current portlet request.
		return encodeName(getPortletRequest(pRequest), inputName); 
	}

	/**
	 * Encode an input name so that it is unique for the portlet.
	 * 
     * <p>Note: This method is equivalent to the method {@link WpsStrutsUtil#encodeName(javax.servlet.http.HttpServletRequest,String) encodeName(HttpServletRequest,String)}.
     * </p>
     * @param pRequest The portlet request - the request being passed into
     *        the current portlet.
     * 
     * @param inputName Name to be encoded and made unique.
     * 
	 * @return  The encoded name to be used.
	 * 			Returns the unaltered string if the base encoding method
	 * 			is not available or fails.
     */
    public static String encodeName(PortletRequest pRequest, String inputName) {
        String methodName = "encodeName";
        String rc = inputName;
        // If we have the routines use reflection to call the routine
        if (BaseImplUtil_getEncodedName != null) {
            // The call is reflective because the base jar may not provide getEncodedName.
            try {
                Object          returnObj = null;
                Object          args[] = { pRequest, inputName };

                returnObj = BaseImplUtil_getEncodedName.invoke(null, args);
                // A result that is not a String makes the cast fail, and the unchanged name is
                // returned.
                rc = (String) returnObj;
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "called BaseImplUtil.getEncodedName");
                }

            } catch (Exception e) {
                // just use the input is something goes wrong here.
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, 
                                       "exception trying to call BaseImplUtil.getEncodedName " + e.toString());
                }
            }
        } else {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {

                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "could not find BaseImplUtil.getEncodedName");
            }
        }
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "encoded name is " + rc);
        }

        return rc;
    }

	/**
	 * Get the real absolute path given an action, relative path, etc.
	 * Uses the ServletContext.getRealPath() method
	 * using the servlet context retrieved from the request
	 * 
	 * @param path
	 * @param request
	 * @return
	 */
	static public String getRealPath(String path, HttpServletRequest request) {

		// Without an action servlet in the request, this throws a NullPointerException.
		return getRealPath(path, request, 
			((ActionServlet)getWpsActionServlet(getPortletRequest(request))).getServletContext());
	}	

	/**
	 * Get the real absolute path given an action, relative path, etc.
	 * Uses the ServletContext.getRealPath() method
	 * using the specified servlet context
	 * 
	 * @param path
	 * @param request
	 * @param servletContext
	 * @return
	 */
	static public String getRealPath(String path, HttpServletRequest request, ServletContext servletContext) {
		String	realPath = path;
		if (path.indexOf(':') < 0) {
			// Example: context "/wps" and path "/wps/jsp/a.jsp" give "/jsp/a.jsp" before it is
			// resolved.
			String			contextPath = request.getContextPath();
			// Strip context path if needed
			if (path.startsWith(contextPath))
				realPath = path.substring(contextPath.length());
			// getRealPath can return null when the application is not expanded on disk.
			realPath = servletContext.getRealPath(realPath);
		}
		return realPath;
	}	

	
	/**
	 * Extract the prefix from the Struts path specified.
	 * 
	 * <p>If a prefix is specified at the beginning of the 
	 * path, the prefix specified is returned. 
	 * </p>
	 * 
	 * @param strutsPath URI for which the prefix is to be determined.
	 * 
	 * @param request The current http servlet request.
	 * 
	 * @return String The prefix or an empty string.
	 */
	static public String getPrefixFromPath(String strutsPath, HttpServletRequest request) {

		String			prefix;
		try {

			WpsActionServlet wpsActionServlet = getWpsActionServlet(getPortletRequest(request));
			WpsStrutsInfo strutsInfo = wpsActionServlet.getStrutsInfo();
			String			servletMapping = strutsInfo.getStrutsServletMapping();
			if (matchesServletMapping(strutsPath, strutsInfo)) {
				// With a prefix mapping there is no module prefix in the path.
				if (servletMapping.endsWith("/*")) {

					prefix = "";
				} else {
					int				lastSlashPos = strutsPath.lastIndexOf("/");
					if (lastSlashPos != -1)
						prefix = strutsPath.substring(0, lastSlashPos);
					else
						prefix = "";
				}
			} else if (isPathAbsolute(strutsPath) == false) {
				int				lastSlashPos = strutsPath.lastIndexOf("/");
				if (lastSlashPos != -1)
					prefix = strutsPath.substring(0, lastSlashPos);
				else
					prefix = "";
			} else
				prefix = "";

			// Now verify that the prefix exists
			ServletContext  servletContext = wpsActionServlet.getServletContext();
			// The loop shortens the candidate one segment at a time until a registered prefix is
			// found. Example with only "/a" registered: "/a/b/c.do" gives candidate "/a/b", which
			// is not found, then "/a", which is found. The loop always ends because every pass
			// either breaks or removes at least one character.
			while (true) {
				if (findPrefix(servletContext, prefix) == true) {

					break;
				}
				// Sometimes prefixes can leave off the first slash, so add one to look
				if (findPrefix(servletContext, "/" + prefix) == true)
					break;
				// The prefix was not found. Remove one segment at a time and try again.
				// The removed value is everything after the last slash.
				int				lastSlashPos = prefix.lastIndexOf("/");
				// No slash is left, so nothing registered matched and the default module ("") is
				// used. A candidate such as "/x" becomes "" on the previous pass and ends here on
				// the next one.
				if (lastSlashPos == -1) {
					prefix = "";
					break;
				} else
					prefix = prefix.substring(0, lastSlashPos);
			}
			// Always add the leading slash
			if (prefix.length() > 0 && prefix.startsWith("/") == false)
				prefix = "/" + prefix;

		} catch (Exception e) {

			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 

				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "getPrefixFromPath", 
								   "Exception determining prefix from path " + e.toString());
			}
			e.printStackTrace();
			// Any failure, such as no action servlet in the request, yields the default module
			// prefix.
			prefix = "";
		}


		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 

			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "getPrefixFromPath", 
					   "the path is " + strutsPath + " and the prefix is " + prefix);
		}

		return prefix;
	}

	/**
	 * Initialize a viewCommandFactory for all the modules contained in the web context.
	 * If the configuration has been initialized and the viewCommandFactory has not, this 
	 * method initializes it.
	 *
	 * @param servletContext The current servlet context.
	 * 
	 * @param actionServlet Current instance of the WpsActionServlet.
	 */
	static public void initCommandFactory(ServletContext servletContext, WpsActionServlet actionServlet) {
		String	methodName = "initCommandFactory";
		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
			s_traceLogger.text(WpsStrutsTraceLogger.TRACE,methodName, "Initialize View Command factory for \"\"");
		}
		//get the default module configuration
		ModuleConfig moduleConfig = getModuleConfig(servletContext, "");
		ModuleContext moduleContext = new ModuleContext(servletContext,"");
		if ( moduleConfig!= null) {
			//initialize view command factory for this module if not yet already initialized
			initializeViewCommandFactory(moduleConfig, moduleContext, actionServlet);
			//initialize error response formatter for this module if not yet already initialized
			initializeErrorResponseFormatter(moduleConfig, moduleContext, actionServlet);		
        	   
		}
		//get the list of module prefixes in the web app
		String[] prefixes = RequestUtils.getModulePrefixes(servletContext);
		for (int i=0; i <prefixes.length; i++) {
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE,methodName, "Initialize View Command factory for " + prefixes[i]);
			}
			//get the configuration for the module
			moduleConfig = getModuleConfig(servletContext, prefixes[i]);
			moduleContext = new ModuleContext(servletContext,prefixes[i]);
			if ( moduleConfig!= null) {
				//initialize view command factory for this module if not yet already initialized
				initializeViewCommandFactory(moduleConfig, moduleContext,actionServlet);
				//initialize error response formatter for this module if not yet already initialized
				initializeErrorResponseFormatter(moduleConfig, moduleContext, actionServlet);
			}        		
		}

	}
	
	/**Removes configuration prefix from actionPath before searching struts configuration
	 * for a matching action path
	 *@param request The current request.
	 *
	 *@param path Struts path to be verified.
	 *
	 *@return  path without the prefix part to be used to match with Action Mapping
	 */
	static public String removePrefix(PortletRequest request, String path) {
		String methodName = "removePrefix";
		String result = path;
	
		ModuleConfig moduleConfig = getModuleConfig(request);
		if (moduleConfig != null){
			String moduleConfigPrefix = moduleConfig.getPrefix();
                    // Only the prefix of the currently selected module is removed. Example:
                    // "/admin/edit.do" gives "/edit.do".
                    if (null != moduleConfigPrefix && moduleConfigPrefix.length() > 0 && path.startsWith(moduleConfigPrefix)) {
                        result = path.substring(moduleConfigPrefix.length());        
                        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, 
                                               "removed prefix from " + path + " and returned " + result);
                        }
                    }
                }
		return result;
	}

	/**Removes the servlet mapping extension from action path as the configuration mapping would not have it during search
	 *
	 *@param path Struts path to be verified.
	 *
	 *@param strutsInfo The current struts information.
	 */
	static public String removeServletMapping(String path, WpsStrutsInfo strutsInfo) {
		String result = path;
		String servletMapping = strutsInfo.getStrutsServletMapping();	
		// The path must end with the mapping's extension, because its length is cut without
		// checking. Example: "*.do" turns "/edit.do" into "/edit".
		if (servletMapping.startsWith("*.")) {
			String removePart = servletMapping.substring(1);
			result = result.substring(0, result.length() - removePart.length());       
		}
		return result;
	}
	/**
	 * Remove an anchor from the path specified.
	 * 
	 * @param path Path to be updated.
	 * 
	 * @return The path with the anchor portion removed.
	 */
	static public String removeAnchor(String path) {
		String				result = path;
		int				anchorPos = result.indexOf("#");
		// A '#' in the first position is kept.
		if (anchorPos>0)
			result = result.substring(0, anchorPos);
		return result;
	}

	/**
	 * Find corresponding forward mapping for a given forward name from struts-config.xml
	 * @param request A PortletRequest object
	 * @param forwardName Name of the forward for which mapping needs to be retrieved
	 * @return forwardPath Configured forward path for forward name passed in
	 */
		
	static public String findForward(PortletRequest request, String forwardName) {

		//Check if request has ActionMapping in it to check against.          
		String methodName = "findForward";
		// A mapping stored in the request by Struts action processing takes precedence, so
		// forwards local to that action are found first.
		ActionMapping mapping = (ActionMapping)request.getAttribute("org.apache.struts.action.mapping.instance");
        
		ForwardConfig forwardCfg = null;
		String forwardPath = null;

        
		// if mapping exists
		if ( mapping != null ) {
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
                
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "we have a mapping");
			}
			forwardCfg = mapping.findForward(forwardName);
			if (forwardCfg!=null) {
				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
                     
					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "we have a forward for the mapping");
				}
				forwardPath = forwardCfg.getPath();

				// If the forward is not context relative, add the module prefix
				if (!forwardCfg.getContextRelative()) {

					//  Get the module configuration for this request
					ModuleConfig moduleConfig = getModuleConfig(request);
					if (moduleConfig != null) {
						if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
							s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "config prefix is " + moduleConfig.getPrefix());
						}
						// Forwards that are not context-relative get the module prefix. Example:
						// "/admin" + "/done.jsp".
						forwardPath = moduleConfig.getPrefix() + forwardPath;
					}    
				}          
			}
		}
		else {
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
                
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "no mapping, use the ModuleConfig");
			}
			//  Get the module configuration for this request
			ModuleConfig moduleConfig = getModuleConfig(request);
			// Without an action mapping, only the module's global forwards are searched.
			if (moduleConfig != null) {
                
				// Check if there is a forward with the name passed in, for the module config
				forwardCfg = moduleConfig.findForwardConfig(forwardName);

				if (forwardCfg != null) {
					forwardPath = forwardCfg.getPath();

					// If the forward is not context relative, add the module prefix
					if (!forwardCfg.getContextRelative()) {
						if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
							s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "config prefix is " + moduleConfig.getPrefix());
						}
						forwardPath = moduleConfig.getPrefix() + forwardPath;
					}
				}
			}
		} 
		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "forwardPath" + forwardPath);
		}
		return forwardPath;
	}
	/**
	 * Get a PortletRequest from the servlet request passed in.
	 *
	 * @param request A servlet request.
	 */
	public static PortletRequest getPortletRequest(ServletRequest request) {

			PortletRequest portletRequest = null;

			// The order is: a direct cast, then unwrapping a multipart wrapper, then the
			// reflective base call, then the current portlet request.
			if (request instanceof PortletRequest) {
				portletRequest = (PortletRequest)request;
			} else if (request instanceof MultipartRequestWrapper) {
				MultipartRequestWrapper multipartRequestWrapper = (MultipartRequestWrapper)request;
				HttpServletRequest httpServletRequest = multipartRequestWrapper.getRequest();

				if (httpServletRequest instanceof PortletRequest) {
					portletRequest = (PortletRequest)httpServletRequest;
				}
			}

			if (portletRequest == null && BaseImplUtil_getPortletRequest != null) {

				try {
					Object          returnObj = null;
					// A request that is not an HttpServletRequest fails the cast, and the fallback
					// below is used.
					Object          args[] = { (HttpServletRequest) request };

					returnObj = BaseImplUtil_getPortletRequest.invoke(null, args);
					portletRequest = (PortletRequest)returnObj;
				} catch (Exception e) {
    				// fall back to the current portlet request below.
				}

			}

			if (portletRequest == null)
				portletRequest = BaseImplUtil.getCurrentPortletRequest();

			return portletRequest;
	}

	/**
	 * Get a PortletResponse from the servlet versions passed in.
	 * The function returns the input 
	 * response if it is passed in as a portlet response.
	 *  @param response a portlet response as a ServletResponse.
	 *  @param request a request that we explicitly check (otherwise we use the current request)
	 */
	public static PortletResponse getPortletResponse(ServletResponse response, ServletRequest request) {

		String 			methodName = "getPortletResponse[2]";

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
		  s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
          s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "response passed in " + response);
		}

		PortletResponse pResponse = null;

		if (response instanceof PortletResponse) {

			pResponse = (PortletResponse)response;
		}

		if (pResponse == null) {

            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "BaseImplUtil_getPortletResponse: " + BaseImplUtil_getPortletResponse);
            }			
            if (BaseImplUtil_getPortletResponse != null) {

				try {
					Object          returnObj = null;
					// The response is found through the request. The response argument is used
					// only when it already is a PortletResponse.
					Object          args[] = { (HttpServletRequest) request };

                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
                        s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "invoking BaseImplUtil_getPortletResponse");
                    }			

					returnObj = BaseImplUtil_getPortletResponse.invoke(null, args);
					pResponse = (PortletResponse)returnObj;
				} catch (Exception e) {
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
                        s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "caught exception " + e);
                    }			
				}
			}
            else if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "base getPortletResponse does not exist");
            }		 
		} 
		if (pResponse == null){
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "response is still null, calling BaseImplUtil.getCurrentPortletResponse");
            }			
			pResponse = BaseImplUtil.getCurrentPortletResponse();
		}	
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "returning " + pResponse);
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
        }   
        
        return pResponse;
	}

	/**
	 * Get a PortletResponse for the request passed in.
	 *  @param request a request that we explicitly check (otherwise we use the current response)
	 */
	public static PortletResponse getPortletResponse(ServletRequest request) {

		String				methodName = "getPortletResponse[1]";

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 

    		s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
    	}

		PortletResponse pResponse = null;
		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "BaseImplUtil_getPortletResponse: " + BaseImplUtil_getPortletResponse);
        }			
		if (BaseImplUtil_getPortletResponse != null) {

			try {
				Object          returnObj = null;
				Object          args[] = { (HttpServletRequest) request };

				returnObj = BaseImplUtil_getPortletResponse.invoke(null, args);
				pResponse = (PortletResponse)returnObj;
    			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
    				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "after invoking. "+pResponse );
    			}
			} catch (Exception e) {
    			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
    				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "caught exception: "+e );
    			}
			}
		}
		else if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "base getPortletResponse does not exist");
        }		 
		if (pResponse == null) {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
    			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "response is still null");
            }
			pResponse = BaseImplUtil.getCurrentPortletResponse();
		}	
        
		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "returning pResponse: "+pResponse);
    		s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
		}
        
		return pResponse;
	}
    /**
     * Get the release level of struts that is running.
     * 
     * @return The release version of struts running.
     */
        static public String getStrutsVersion() {
            String version = "";
            try {
                // The context class loader is tried first so that a version.properties visible to
                // the application is found.
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                if (cl == null)
                    cl = WpsStrutsUtil.class.getClassLoader();
                // A missing version.properties throws inside the try, and "" is returned.
                InputStream inputStream = cl.getResource("version.properties").openStream();
                
                Properties props = new Properties();
                try {
                    props.load(inputStream);
                } finally {
                    inputStream.close();
                }
                // A missing key gives null rather than "".
                version = props.getProperty("struts.version");
               
               }
               catch (Exception e) {

               }
            return version;
    }
    
    /**
     * Get the struts-portlet-framework release level.
     * 
     * @return The struts-portlet-framework version running.
     */
    
        static public String getStrutsPortletFrameworkVersion() {
            String version = "";
            try {
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                if (cl == null)
                    cl = WpsStrutsUtil.class.getClassLoader();
                InputStream     inputStream = cl.getResource("version.properties").openStream();

                Properties      props = new Properties();
                try {
                    props.load(inputStream);
                } finally {
                    inputStream.close();
                }

                // This reads the same version.properties as getStrutsVersion, with a different
                // key.
                version = props.getProperty("struts.portlet.framework.version");
            } catch (Exception e) {
            }

            return version;
        }

    /**
     * Get the WpsActionServlet  from the request
     */
    public static WpsActionServlet getWpsActionServlet(PortletRequest pRequest)
    {
        // The servlet is read from a request attribute, not from the servlet context. The result
        // is null until setWpsActionServlet has stored it.
        return (WpsActionServlet)pRequest.getAttribute("org.apache.struts.action.ACTION_SERVLET");
    }
    /**
     * Store the WpsActionServlet in the request
     */
    public static void setWpsActionServlet(PortletRequest pRequest, WpsActionServlet aServlet)
    {
        pRequest.setAttribute("org.apache.struts.action.ACTION_SERVLET", aServlet);
    }
    
    /**
     * This method initializes the command manager factory for the application.
     */
	public static void initializeCommandManager(ActionServlet actionServlet) throws UnavailableException {
        String methodName = "initializeCommandManager";
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
        }      
        // A command manager factory is installed at most once per servlet context.
        ServletContext servletContext = actionServlet.getServletContext();
        
        // determine if we already have a manager
        CommandManagerFactory cmdMgrFact = CommandManagerFactory.getFactory(servletContext);
        
        // Create a new command manager factory if we do not already have one
        if (cmdMgrFact==null) {     

            // Get the factory from the plug-in section in the application
            // deployment descriptor.
            Object								factoryObj = PluginServletContext.getPluginObject(actionServlet, "wps_struts_plugin_CommandManagerFactory");
            if (factoryObj != null) {
                 
                // check if the command manager factory is of the right instance
                if (!(factoryObj instanceof CommandManagerFactory)){
                     
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR)) {
                        s_traceLogger.text(WpsStrutsTraceLogger.ERROR, methodName,messages.getMessage("error.command.manager.invalid"));
                    }
                    // Unlike the view command factory, a plugin object of the wrong type is fatal
                    // here.
                    throw new UnavailableException(messages.getMessage("error.command.manager.invalid"));
                }
                else{
                     
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                        s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName,"Found a plugin CommandManagerFactory of class " + factoryObj.getClass().getName());
                    }
                    cmdMgrFact = (CommandManagerFactory) factoryObj;
                    // The cache manager reaches the portal's cache through the portlet context.
                    if (cmdMgrFact instanceof DynaCacheCommandManagerFactory && actionServlet instanceof PortletInfoSupplier) {
                        ((DynaCacheCommandManagerFactory) cmdMgrFact).setPortletContext(((PortletInfoSupplier) actionServlet).getPortletContext());
                    }
 
                }   
            } 
            // no plugin factory, so create the default command manager factory -- sessioncommandmanagerfactory.
            else
            {
                
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                    
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName,messages.getMessage("command.manager.null"));
                }
                // Without a plugin entry, the session-based command manager factory is used.
                cmdMgrFact = new SessionCommandManagerFactory();
        
            }
            // save the command manager factory.
            CommandManagerFactory.setFactory(servletContext, cmdMgrFact);
        }
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
        }
    }
    
    /**
     * Retrieve the command for the current request from the command manager.
     * 
     * @return The command, or null if there is no action servlet.
     * 
     * @exception PortletException -- delivered if there is a problem retrieving the command.
     */
	static public IViewCommand getCommand(PortletRequest request)throws PortletException {
        String methodName = "getCommand[1]";
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
        }      
        IViewCommand value = null;
        
        WpsActionServlet    wpsActionServlet = getWpsActionServlet(request);
        if(wpsActionServlet != null){
            CommandManagerFactory factory = CommandManagerFactory.getFactory(wpsActionServlet.getServletContext());
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
        		    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "the command factory: " + factory);
        	}
        	
        	// initializeCommandManager must have run for this context, because the factory is used
        	// without a null check.
        	value = factory.getCommand(request, null);
        }
        
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "getCommand is returning command " + value);
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
        }
        return value;          
    }
    
    /**
     * Retrieve a named command from the command manager.
     * @param commandName Name of the command.
     * 
     * @return The command, or null if there is no action servlet.
     * 
     * @exception PortletException -- delivered if there is a problem retrieving the command.
     */
	static public IViewCommand getCommand(PortletRequest request, String commandName) throws PortletException{
        IViewCommand value = null;
        
        WpsActionServlet    wpsActionServlet = getWpsActionServlet(request);
        if(wpsActionServlet != null){
            CommandManagerFactory factory = CommandManagerFactory.getFactory(wpsActionServlet.getServletContext());
                 
            // Same precondition as above: the command manager factory must already exist for this
            // context.
            value = factory.getCommand(request, null, commandName);
        }
        return value;
    }
    
    /**
     * Store the command for the current request in the command manager.
     * @param command The command to be stored
     * 
     * @exception PortletException -- delivered if there is a problem storing the command.
     */
	static public void setCommand(PortletRequest request, IViewCommand command) throws PortletException{
        WpsActionServlet    wpsActionServlet = getWpsActionServlet(request);
        if(wpsActionServlet != null){
            CommandManagerFactory factory = CommandManagerFactory.getFactory(wpsActionServlet.getServletContext());
            factory.setCommand(request, null, command);
        }
    
    }

    /**
     * Store a named command in the command manager.
     * @param command Associated command
     * @param commandName Name of the command.
     * 
     * @exception PortletException -- delivered if there is a problem storing the command.
     */
	static public void setCommand(PortletRequest request, IViewCommand command, String commandName) throws PortletException{
        WpsActionServlet    wpsActionServlet = getWpsActionServlet(request);
        if(wpsActionServlet != null){
            CommandManagerFactory factory = CommandManagerFactory.getFactory(wpsActionServlet.getServletContext());
            factory.setCommand(request, null, command, commandName);
        }
    }

    /**
     * Remove a named command from the command manager.
     * @param commandName Name of the command.
     * 
     * @exception PortletException -- delivered if there is a problem removing the command.
     */
	static public void removeCommand(PortletRequest request, String commandName) throws PortletException{
        WpsActionServlet    wpsActionServlet = getWpsActionServlet(request);
        if(wpsActionServlet != null){
            CommandManagerFactory factory = CommandManagerFactory.getFactory(wpsActionServlet.getServletContext());
            factory.removeCommand(request, null, commandName);
        }
	
	}

	/**
	 * Get the facility that reads the default messages file.
	 * 
	 * @return messages resources
	 */
	static public MessageResources getSPFDefaultMessageResources() {

		// The resources are loaded once through the static field messages. The trace logger and
		// all error texts in this class use them.
		return MessageResources.getMessageResources("com.ibm.wps.struts.resources.SPFLocalMessages");
	}

    /**
     * Remove a prepended namescope from a name.
     * <p>
     * If no namescope is found the original string is returned.
     * </p>
     * @param request The current request.
     * 
     * @param oldName The name that needs its namescoping removed.
     * 
     * @return The name with the portlet namescope removed.
     */
    public static String removeNamescopeFromName(HttpServletRequest request, String oldName) {
        String methodName = "removeNamescopeFromName";
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "remove namescope from " + oldName);
        }

        // The value when no namescope is found
        String          rc = oldName;
        String          namescope = null;
        PortletRequest  portletRequest = getPortletRequest(request);
       
        HttpServletRequest httpServletRequest = BaseImplUtil.getHttpServletRequest(portletRequest);
        // Without an underlying http request, no namescope is looked for, and the name is returned
        // unchanged.
        if (httpServletRequest != null) {
            // With an action parameter, derive the namescope from the parameter names
            if (portletRequest.getParameter("spf_strutsAction") != null) {

                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "found the action parameter");
                }

                // The namescope is read from the first parameter name ending in
                // "spf_strutsAction". Example: "abc_spf_strutsAction" gives "abc_".
                Enumeration parms = httpServletRequest.getParameterNames();
                while (namescope == null && parms.hasMoreElements()) {
                    String          parm = (String)parms.nextElement();

                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                        s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "action parameter with namescope is " + parm);
                    }

                    if (parm.endsWith("spf_strutsAction")) {
                        // The namescope is all of the characters before "spf_strutsAction"
                        namescope = parm.substring(0, parm.length() - "spf_strutsAction".length());
                        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "namescope is " + namescope);
                        }
                    }
                }
            } else {
                // Otherwise derive the namescope from the request attribute names.
                String          pattern = "spf_dummy_attribute";
                // The namescope is read from how the container names the attributes in the
                // underlying request.
                if (portletRequest.getAttribute(pattern) == null) {
                    portletRequest.setAttribute(pattern, "dummy");
                }
                Enumeration     attrNames = httpServletRequest.getAttributeNames();
                while (namescope == null && attrNames.hasMoreElements()) {
                    String          parm = (String)attrNames.nextElement();

                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                        s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "action parameter with namescope is " + parm);
                    }

                    if (parm.endsWith(pattern)) {
                        // The namescope is all of the characters before pattern
                        namescope = parm.substring(0, parm.length() - pattern.length());
                        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "namescope is " + namescope);
                        }
                    }
                }
            }
        }

        // If a namescope was found, update the return code
        if (namescope != null && oldName.startsWith(namescope)) {
            // A name that does not start with the namescope is returned unchanged.
            rc = oldName.substring(namescope.length());

            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "name with namescope removed is " + rc);
            }

        }
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
        }
        return rc;
    }

	/**
	 * Set the search path to be used to find a welcome file.
	 * 
	 * @param searchPath The value of the search path.
	 */
	static public void setWelcomeFileSearchPath(String searchPath) {

		// The new value takes effect only after parseWelcomeFileSearchPath runs.
		s_welcomeFileSearchPath = searchPath;
	}

	/**
	 * Get the parsed welcome file path to be used when searching for a welcome file to 
	 * include.
	 * 
	 * @return The parsed path, or null if it has not been parsed.
	 */
	static public ArrayList getParsedWelcomeFileSearchPath() {
		return s_parsedWelcomeFileSearchPath;
	}

    /**
     * Parse the welcome file search path.
     * <P>
     * This method parses the search path value and creates an ArrayList with the
     * recognized keys. The purpose of the work is to avoid the cost of parsing 
     * the string during each search.
     * </P>
     */
	static public void parseWelcomeFileSearchPath() {

		String			methodName = "WpsStrutsUtil.parseModuleSeachPath()";
		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 

			s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, " the seach path is  " + s_moduleSearchPath);
		}

		// The value is a comma-separated list. Each call replaces the parsed list, and duplicate
		// keys are kept.
		StringTokenizer			pathElements = new StringTokenizer(s_welcomeFileSearchPath, ",");
		s_parsedWelcomeFileSearchPath = new ArrayList();
		while (pathElements.hasMoreTokens()) {

			// Get a key.
			String			key = null;
			String			keyVal = pathElements.nextToken().trim();
			// The keys are matched ignoring case and stored in lower case. "portletMode" is an
			// alias for "mode", and unknown keys are dropped.
			if (keyVal.equalsIgnoreCase("mode")) 
				key = keyVal.toLowerCase();
			else if (keyVal.equalsIgnoreCase("portletMode"))
				key = "mode";
			else if (keyVal.equalsIgnoreCase("locale"))
				key = keyVal.toLowerCase();
			else if (keyVal.equalsIgnoreCase("markupname"))
				key = keyVal.toLowerCase();
			else if (keyVal.equalsIgnoreCase("model"))
				key = keyVal.toLowerCase();
			else if (keyVal.equalsIgnoreCase("manufacturer"))
				key = keyVal.toLowerCase();
			else if (keyVal.equalsIgnoreCase("version"))
				key = keyVal.toLowerCase();
			
			// anything else is ignored!
			
			if ( key != null )
				s_parsedWelcomeFileSearchPath.add(key);
			
		}

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
			s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
		}
	}
	
	/**
	 * Search the portlet settings to find the name of a welcome file.
	 * 
	 * <p>The search tries the longest combination of the parsed search path terms
	 * first and drops one term at a time.
	 * </p>
	 * 
	 * @param request     Portlet request.
	 * 
	 * @return The name of the welcome file, or null if none is found.
	 */
	static public String getWelcomeFile(PortletRequest request) {
		
		String				mode = request.getMode().toString().toLowerCase();
		String				markupName = request.getClient().getMarkupName();
		String				version = request.getClient().getVersion();
		String				manufacturer = request.getClient().getManufacturer();
		String				model = request.getClient().getModel();
		Locale				locale = request.getLocale();
		PortletSettings		settings = request.getPortletSettings();
		
		// s_parsedWelcomeFileSearchPath must be set by parseWelcomeFileSearchPath before this is
		// called, because its size is read without a null check.
		int				pathLen = s_parsedWelcomeFileSearchPath.size();
		
		String				returnFileName = null;

		// The longest combination of search terms is tried first, and trailing terms are dropped
		// one at a time. Example: with "mode, markupName", mode string "view" and markup "html",
		// the page setting name ending in ".view.html" is tried first, then "viewMode.html.page",
		// then the one ending in ".view", then "viewMode.page".
		for (int loop = pathLen; loop > 0; loop--) {
		    
			String				id = "";
			String				pageSettingName = "com.ibm.struts.portal.page";
			// The terms compared here are the lowercase keys produced by
			// parseWelcomeFileSearchPath.
			for (int loop2 = 0; loop2 < loop; loop2++) {
				
				String				term = (String)s_parsedWelcomeFileSearchPath.get(loop2);
				if (term.equals("mode")) {
					
					if (id.length() > 0)
						id = id + ".";
					// pageSettingName always starts non-empty, so the dot is always added. Only id
					// needs the length check, for its first term.
					if (pageSettingName.length() > 0)
						pageSettingName = pageSettingName + ".";
					id = id + mode + "Mode";
					pageSettingName = pageSettingName + mode;
				} else if (term.equals("markupname")) {
					
					if (id.length() > 0)
						id = id + ".";
					if (pageSettingName.length() > 0)
						pageSettingName = pageSettingName + ".";
					id = id + markupName;
					pageSettingName = pageSettingName + markupName;
				} else if (term.equals("locale")) {
					
					if (id.length() > 0)
						id = id + ".";
					if (pageSettingName.length() > 0)
						pageSettingName = pageSettingName + ".";
					id = id + locale.toString();
					pageSettingName = pageSettingName + locale.toString();
				} else if (term.equals("model")) {
					
					if (id.length() > 0)
						id = id + ".";
					if (pageSettingName.length() > 0)
						pageSettingName = pageSettingName + ".";
					id = id + model;
					pageSettingName = pageSettingName + model;
				} else if (term.equals("version")) {
					
					if (id.length() > 0)
						id = id + ".";
					if (pageSettingName.length() > 0)
						pageSettingName = pageSettingName + ".";
					id = id + version;
					pageSettingName = pageSettingName + version;
				} else if (term.equals("manufacturer")) {
					
					if (id.length() > 0)
						id = id + ".";
					if (pageSettingName.length() > 0)
						pageSettingName = pageSettingName + ".";
					id = id + manufacturer;
					pageSettingName = pageSettingName + manufacturer;
				}
			}
			
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "getWelcomeFile", "look for welcome file " + pageSettingName);
			}
			// At each length, the page-style setting name is checked before the id-style name.
			Object		setting = settings.getAttribute(pageSettingName);
			
			if (setting != null) {
				
				// A setting that is not a String causes a ClassCastException here.
				returnFileName = (String) setting;
			    
				break;
			}

			// Example for mode "view" and markup "html": "viewMode.html.page".
			String				settingName = id + ".page";
			
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) { 
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "getWelcomeFile", "look for welcome file " + settingName);
			}
			setting = settings.getAttribute(settingName);
			
			if (setting != null) {
				
				returnFileName = (String) setting;
				break;
			}
		}
		return returnFileName;
	}
	/**
	 * Get the encoded namescope in place in the current portlet.
	 * The routine uses a well known attribute name
	 * to find the namescope.
	 * 
	 * @return The namescope of the current portlet. If no namescope is found a null value is
	 * returned.
	 */
	static public String getNamescope(PortletRequest request, PortletResponse response) {
		String           methodName = "WpsStrutsUtil.getNamescope";
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
			s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
		}
        
		String			namescope = null;
		String			pattern = "spf_dummy_attribute";
		HttpServletRequest httpServletRequest = BaseImplUtil.getHttpServletRequest(request);
	
		// Put a well known name into the request if it is not already there and
		// then figure out what the prefix was.
		if (request.getAttribute(pattern) == null) {
			// The marker attribute stays in the request afterwards, so later calls find it already
			// set.
			request.setAttribute(pattern, "dummy");
		}
		
		Enumeration		attrs = httpServletRequest.getAttributeNames();
		while (namescope == null && attrs.hasMoreElements()) {
			String			attr = (String)attrs.nextElement();
            
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "found request attribute "+attr);
			}
            
			// The namescope is whatever the container puts in front of the marker name.
			if (attr.endsWith(pattern)) {
				namescope = attr.substring(0, attr.length()-pattern.length());
			}
		}
        
		if (namescope == null) {
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "namescope was not found");
			}
		}
		else {
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "namescope is "+namescope);
			}
		}
		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
			s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
		}
		return namescope;
	}

	/**
	 * Set a flag indicating whether we should check for the file existence when implementing
	 * an include file.
	 * @param value Boolean value indicating whether a check should be done.
	 */
	static public void setCheckFileExistence(boolean value) {
		s_checkFileExistence = value;
	}

	/**
	 * Check to see if we should check for the file existence when implementing
	 * an include file.
	 * @return Boolean value indicating whether a check should be done.
	 */
	static public boolean getCheckFileExistence() {
		return s_checkFileExistence;
	}	
	
	/**
	 * Fix up an absolute path that is just the host name (i.e. http://host)
	 * by adding a trailing slash.
	 * 
	 * @param path The absolute path to fixup
	 * @return The original path or the fixed path if no underlying path was included
	 */
	static public String fixupAbsolutePath(String path){
                String rc = path;
                if(path != null && path.startsWith("http://")){
                        if(path.indexOf("/", "http://".length()) < 0)
                                rc = rc + "/";
                }
                return rc;
        }
		
	/**
	 * Check to see if this request is being processed during render phase.
	 * @param pRequest The portlet request that we are inspecting.
	 * @return boolean <b>true</b> if we are processing during render phase or 
	 * <b>false</b> if we are not running under render phase.
	 */
	static public boolean isRenderPhase (PortletRequest pRequest){
		boolean isRenderPhase = false;
		String renderPhase = (String)pRequest.getAttribute("spf_ProcessingPhase");
		if (renderPhase != null){
			// Only the exact value "RenderPhase" counts.
			if (renderPhase.equals("RenderPhase")){
				isRenderPhase = true;
			}
		}
		
		return isRenderPhase;
	}

}
