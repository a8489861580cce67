package com.ibm.wps.portlets.struts;

import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;
import com.ibm.wps.struts.base.BaseImplUtil;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.struts.Globals;
import org.apache.struts.action.DynaActionForm;

/**
 * ViewJspCommand represents a command to execute a Jsp
 */

public class WpsStrutsViewJspCommand extends WpsStrutsViewCommand
{
    private static final String COPYRIGHT =
	    "Licensed Materials - Property of IBM, 5724-B88, "
	+   "(C) Copyright IBM Corp. 2002 - All Rights reserved.";

    static final long serialVersionUID = 5100L;
	  
    /**
     * Names and types of request attributes this command saves. The lists are static, so every
     * instance shares them. Each list is guarded by synchronizing on the list itself.
     */
    private static ArrayList s_jspCommandAttributeNames = new ArrayList();
    private static ArrayList s_jspCommandAttributeTypes = new ArrayList();
    protected static final String URI = "WpsStrutsViewJspCommand.URI";
    protected static final String QUERY = "WpsStrutsViewJspCommand.QUERY";

    private static WpsStrutsTraceLogger s_traceLogger =
	new WpsStrutsTraceLogger(WpsStrutsViewJspCommand.class);

    /**
     * URI and QUERY must be in the name list because this command keeps its JSP location and query
     * string only in request attributes. Saving them lets getUri and getQueryString read them back
     * from the request that execute receives.
     */
    static 
    {
	// seed the lists of things to save in requests
	addAttributeNameToSave(Globals.MESSAGE_KEY);
	addAttributeNameToSave(Globals.ERROR_KEY);
	addAttributeNameToSave(URI);
	// The type entry below is the superclass of DynaActionForm. Any form bean assignable to it is
	// saved, whatever its concrete form class.
	addAttributeNameToSave(QUERY);
	/* Save form beans of the base class of DynaActionForm
	   regardless of their particular form type. */
	addAttributeTypeToSave(new DynaActionForm().getClass().getSuperclass());
    }

    /**
     * Default constructor
     */
    public WpsStrutsViewJspCommand() {}

    /**
     *	Constructor
     *	@param	uri	The	URI identifying	the content
     */
    public WpsStrutsViewJspCommand(String uri, PortletRequest request) {
	// The URI is stored in the request, not in a field. A later getUri only finds it on a request
	// that carries this attribute.
	super(request);
	String LOGGER = "WpsStrutsViewJspCommand.saveAttributes";
	if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
		s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, LOGGER);
	//Save the URI of the JSP
	setUri(request, uri);
	if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
		s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, LOGGER);
    }

    /**
     * Executes this command for a portlet in view mode.
     * This method includes the JSP output in the response.
     */
    public void execute(PortletRequest request, PortletResponse response,
	    ViewCommandExecutionContext cec)
    throws PortletException {
	final String LOGGER = "WpsStrutsViewJspCommand.execute";

	if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
		s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, LOGGER);

	// The JSP is included only after the superclass execute returns without throwing.
	super.execute(request, response, cec);
	// include the URL

	includeURL(getUri(request), request, response, cec);

	if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
		s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, LOGGER);
    }

    /**
     * Any failure, whether adding the query parameters or doing the include, is rethrown as a
     * PortletException that wraps the cause. The URI is logged only when TRACE is on.
     */
    protected void includeURL(String uri, PortletRequest request,
	    PortletResponse response, ViewCommandExecutionContext cec)
    throws PortletException
    {
	final String LOGGER = "includeURL";
	try {
	    // add any query parameters to the request before including
	    addQueryParameters(getQueryString(request), request);
	    // And include
	    WpsStrutsUtil.include(uri, request, response, cec);
	} catch (Exception e) {
	    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
		    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, LOGGER,
			    "could not include file " + uri);
	    throw new PortletException(e);
	}

    }

    /**
     * A null or empty query adds nothing. A query without a leading "?" gets one before parsing,
     * so "a=1&b=2" is parsed as "?a=1&b=2".
     */
    protected void addQueryParameters(String query, PortletRequest request) {

	if (query!=null && query.length()>0) {
	    if (!query.startsWith("?")) {
		query="?"+query;
	    }
	    // add the parsed query parameters to the request
	    BaseImplUtil.addParameters(request, WpsStrutsUtil.extractQueryParameters(query));
	}
    }

    /**
     * Save any configured attributes in the request.
     * This method uses the lists of configured attributes to save.
     */
    public void saveAttributes(HttpServletRequest request,
            ViewCommandExecutionContext cec) {

	// The common attributes are saved first, then the names and types configured for this class.
	final String LOGGER = "WpsStrutsViewJspCommand.saveAttributes";

	if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
		s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, LOGGER);
	// save common items
        super.saveAttributes(request, cec);
	// save items configured to be used by this class
	saveAttributes(request, cec, s_jspCommandAttributeNames,
                s_jspCommandAttributeTypes);

	if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
		s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, LOGGER);
    }

    /**
     * Get the raw query string from a request
     * @param request the referenced request
     * @return the query string saved with the request
     */
    public String getQueryString(PortletRequest request) {
	    return (String)request.getAttribute(QUERY);
    }

    /**
     * Set the query string in a request
     * @param request the referenced request
     * @param queryString the query string
     */
    public void setQueryString(PortletRequest request, String queryString) {
	    request.setAttribute(QUERY, queryString);
    }

    /**
     * Get the URI of the JSP
     * @param request the referenced request
     * @return the URI saved with the request
     */
    public String getUri(PortletRequest request) {
	    return (String)request.getAttribute(URI);
    }

    /**
     * Set the URI of the JSP in a request
     * @param request the referenced request
     * @param uri the URI of the JSP
     */
    public void setUri(PortletRequest request, String uri) {
	    request.setAttribute(URI, uri);
    }

    /**
     * Add an attribute name to be saved
     * @param name the name of the attribute to be saved
     */
    public static void addAttributeNameToSave(String name) {
	// Names and types are locked on their own lists, so changes to one list never wait on the
	// other.
	synchronized (s_jspCommandAttributeNames) {
	    addAttribute(name, s_jspCommandAttributeNames);
	}
    }

    /**
     * Remove an attribute name from those that will be saved
     * @param name the name of the attribute to be removed
     */
    public static void removeAttributeNameToSave(String name) {
	synchronized (s_jspCommandAttributeNames) {
	    removeAttribute(name, s_jspCommandAttributeNames);
	}
    }

    /**
     * Add a class type to the list of attributes to be saved (this is
     * used to filter the attributes to be saved; any attribute assignable
     * to this class will be saved)
     * @param type the type to save
     */
    public static void addAttributeTypeToSave(Class type) {
	synchronized (s_jspCommandAttributeTypes) {
	    addAttribute(type, s_jspCommandAttributeTypes);
	}
    }

    /**
     * Remove a class type from the list of attributes to be saved (this is
     * used to filter the attributes to be saved; any attribute assignable
     * to this class will be saved)
     * @param type the type to remove
     */
    public static void removeAttributeTypeToSave(Class type) {
	synchronized (s_jspCommandAttributeTypes) {
	    removeAttribute(type, s_jspCommandAttributeTypes);
	}
    }
}
