package com.ibm.wps.portlets.struts;

import com.ibm.wps.portlets.struts.attributes.ActionKeyAttribute;
import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;
import com.ibm.wps.struts.base.BaseImplUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.struts.config.ModuleConfig;

/**
 * This class organizes and manages the path data from the incoming request.
 */

public class PathData {
    private final static String COPYRIGHT =
        "Licensed Materials - Property of Example Corp, 5724-B88, " + "(C) Copyright Example Corp. 2002 - All Rights reserved.";

    private final static String INCLUDE_PATH_INFO = "javax.servlet.include.path_info";
    private final static String INCLUDE_SERVLET_PATH = "javax.servlet.include.servlet_path";
    private final static String INCLUDE_REQUEST_URI = "javax.servlet.include.request_uri";
    private final static String INCLUDE_CONTEXT_PATH = "javax.servlet.include.context_path";
    private final static String INCLUDE_QUERY_STRING = "javax.servlet.include.query_string";

    // The servlet path that we first saw.

    private String m_originalServletPath; // original servlet path

    // The original data that comprise the request path

    private String m_originalPathInfo; // original path information data
    private String m_originalRequestURI; // original request URI data
    private String m_originalContextPath; // original context path data
    private String m_originalQueryString; // original query string data

    private String m_strutsPath; // What we use for the struts path

    // The following query string is the query string portion of the Struts
    // URL (i.e. the part following the question mark holding parameters).

    private String m_strutsQueryString;

    // Copy of the request parameter map, kept so that it can be
    // restored onto the request later.

    private Map m_clonedParmMap;

    private WpsStrutsInfo m_strutsInfo; // pointer to struts data

    private String m_strutsRoot; // application root to strip

    private static WpsStrutsTraceLogger s_traceLogger = new WpsStrutsTraceLogger(PathData.class);

    /**
     * Constructor for initial pass through servlet plumbing.
     */

    public PathData(PortletRequest request, WpsStrutsInfo strutsInfo, String strutsRoot) {
        // Capture the way that the servlet is configured.
        // Struts uses one of two patterns, either a prefix
        // coding or an extension string. If we have the
        // prefix coding, then the path is ...
        //
        // servlet = applicationRoot/servletName or mapped dir
        // pathinfo = strutsAction path
        // querystring = name/value pairs
        //
        // For the extension coding, we have ...
        //
        // servlet = applicationRoot/servletName or mapped dir
        // strutsAction name = url + requestInfo

        final String method = "PathData.ctr(1)";
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, method);

        // Stash away the various bits of data

        m_strutsInfo = strutsInfo;
        // The struts root may be null. reconstitutePath then skips stripping it.
        m_strutsRoot = strutsRoot;

        // Save the original values of the attributes so that they
        // can be restored later.

        m_originalRequestURI =
            (String) request.getAttribute(INCLUDE_REQUEST_URI);
        m_originalContextPath =
            (String) request.getAttribute(INCLUDE_CONTEXT_PATH);
        m_originalQueryString =
            (String) request.getAttribute(INCLUDE_QUERY_STRING);
        m_originalServletPath =
            (String) request.getAttribute(INCLUDE_SERVLET_PATH);
        // All five values may be null when the request is not inside an include.
        m_originalPathInfo = 
        	(String) request.getAttribute(INCLUDE_PATH_INFO);

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE,
                               method,
                               "original servlet path is " + m_originalServletPath);

        // Take the action key from the incoming URI and
        // rebuild the struts path that we need. The
        // path is a concatenation of the strutsPath and
        // the query string (if any). Keep in mind that
        // these items may pick up other attributes from the
        // incoming request (e.g. if the page is
        // being included from a ".jsp" file, then this
        // bit of javascript is likely buried in the jsp
        // file).

        ActionKeyAttribute akeyAttr = ActionKeyAttribute.get(request);
        // With no action key the pattern stays empty, so reconstitutePath returns at once and the
        // struts path and query string stay null.
        String patternString = "";
        if ( akeyAttr != null ) {
            patternString = akeyAttr.getValue();
            patternString = BaseImplUtil.decode(patternString, request);
        }
        
        // This must run before setRequestAttributesForInclude, which reads m_strutsPath and
        // m_strutsQueryString. The original include attributes were captured above, before that
        // call overwrites them.
        reconstitutePath(request, patternString, strutsInfo, strutsRoot);

        // Make certain that we have set all of the various request
        // attributes so that the include function will work properly.

        setRequestAttributesForInclude(request, m_strutsInfo, m_strutsRoot);

        // Stash ourselves onto the request in case it has
        // not already been done.

        request.setAttribute("spf_pathData", this);

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, method);
    }

    /**
     * Constructor for a further struts reference, based on an existing PathData.
     */

    public PathData(PortletRequest request, PathData origPathData, String patternString) {

        // Copy the struts information from the original path data.
        // We want to use the new value for the struts pattern

        final String method = "PathData.ctr(2)";
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, method);

        // The new object shares the struts info and the outermost original include values, so
        // restoring from either object puts back the same values.
        m_strutsInfo = origPathData.m_strutsInfo;
        m_strutsRoot = origPathData.m_strutsRoot;

        // Save the original values of the attributes so that they
        // can be restored later.

        m_originalRequestURI = origPathData.m_originalRequestURI;
        m_originalContextPath = origPathData.m_originalContextPath;
        m_originalQueryString = origPathData.m_originalQueryString;
        m_originalServletPath = origPathData.m_originalServletPath;
        m_originalPathInfo = origPathData.m_originalPathInfo;
        
        // Clone the current parameter map into the original path data
        // so that it can be restored later.

        try {
            // This runs before reconstitutePath adds the new pattern's query parameters, so the
            // copy holds only the parameters present beforehand.
            Map requestMap = BaseImplUtil.getParameterMap(request);
            // The copy is stored on origPathData, not on this object, whose m_clonedParmMap stays
            // null. It is a shallow copy: keys and values are the same references as in the
            // request's map.
            origPathData.m_clonedParmMap = new HashMap();
            if (requestMap != null) {
                for (Iterator iter = requestMap.keySet().iterator(); iter.hasNext();) {
                    String keyName = (String) iter.next();
                    origPathData.m_clonedParmMap.put(keyName, requestMap.get(keyName));
                }
            }
        }
        catch (Exception e) {
            // If getParameterMap throws, origPathData keeps its previous map. If copying fails
            // partway, the map holds only the entries copied so far.
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, method, "could not get old parameter map");
        }

        // Reduce the new URL down to the component parts that
        // are used by the Struts book.

        reconstitutePath(request, patternString, m_strutsInfo, m_strutsRoot);

        // Make certain that we have set all of the various request
        // attributes so that the include function will work properly.

        String servletMapping = m_strutsInfo.getStrutsServletMapping();
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, method, " servlet mapping is " + servletMapping);

        // This overwrites the include attributes with the new path, while the originals copied
        // above stay available for restorePathData.
        setRequestAttributesForInclude(request, m_strutsInfo, m_strutsRoot);
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, method);
    }

    /**
     * Return the original servlet path as first obtained by this PathData
     * object. Keep in mind that it may be in an included environment,
     * and hence this can be the parent servlet path, not the servlet
     * path for the included struts file.
     */

    public String getOriginalServletPath() {
        return m_originalServletPath;
    }

    /**
     * Return the struts path value.
     */

    public String getStrutsPath() {
        return m_strutsPath;
    }

    /**
     * Return the struts query string portion.
     */

    public String getStrutsQueryString() {
        return m_strutsQueryString;
    }

    /**
     * The getPathData() and restorePathData() methods are used
     * to cache the PathData object, as well as move it back and forth
     * as frames are buffered. We need to perform this because we
     * potentially lose our cached request parameters and PathData
     * information as a "perform" is executed and then unrolled.
     */

    /**
     * Retrieve the cached PathData from the indicated request.
     */

    public static PathData getPathData(HttpServletRequest request) {
        // Returns null when no PathData has been stored on this request.
        return (PathData) request.getAttribute("spf_pathData");
    }

    /**
     * Restore a previously acquired PathData to the indicated
     * request.
     */

    public static void restorePathData(HttpServletRequest request, PathData data) {

        // Plumb in the parameter map that we cloned when processing
        // the first request.

        BaseImplUtil.setParameterMap((PortletRequest) request, data.m_clonedParmMap);

        // Restore the saved information to the servlet request
        // and then set the original pathdata away.

        request.setAttribute(INCLUDE_REQUEST_URI, data.m_originalRequestURI);
        request.setAttribute(INCLUDE_CONTEXT_PATH, data.m_originalContextPath);
        // The attributes are set even when null, which under the servlet API removes them.
        request.setAttribute(INCLUDE_QUERY_STRING, data.m_originalQueryString);

        request.setAttribute(INCLUDE_SERVLET_PATH, data.m_originalServletPath);

        // Path info is written back even when null, so a path info set for a prefix mapping does
        // not linger after restoring.
        request.setAttribute(INCLUDE_PATH_INFO, data.m_originalPathInfo);

        // Stash ourselves onto the request in case it has
        // not already been done.

        request.setAttribute("spf_pathData", data);
    }

    /**
     * Build up the struts path with an optional parameter.
     */

    private void reconstitutePath(PortletRequest request,
                                  String patternString,
                                  WpsStrutsInfo strutsInfo,
                                  String strutsRoot) {

        final String method = "reconstitutePath";
        // Returning here leaves m_strutsPath and m_strutsQueryString null.
        // setRequestAttributesForInclude then sets only the context path, and the request URI
        // becomes the context root alone.
        if (patternString == null || patternString.length() <= 0)
            return;

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, method, "struts URI is " + patternString);

        m_strutsQueryString = WpsStrutsUtil.extractQueryString(patternString);

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, method, " queryString is " + m_strutsQueryString);
        // Query parameters are added to the request only when the pattern has a non-empty query
        // part.
        if (m_strutsQueryString.length() > 0) {
            Map parmMap = WpsStrutsUtil.extractQueryParameters(patternString);

            BaseImplUtil.addParameters(request, parmMap);
        }

        // Capture the unencoded portion up to the question mark.
        // The parameters up to the question have been encoded so
        // we shouldn't support a question mark in the action name.

        String url = WpsStrutsUtil.extractUrlWithoutQuery(patternString);
        
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, method, " struts action after removing query is " + url);

        // The Struts book seems to encode anything which is not alphanumeric.
        // Although hokey, this implementation accommodates links that come
        // in like

        //		 <a href="<html:rewrite page="addForm.jsp"/>">Create an album</a>

        url = WpsStrutsUtil.fixupURL(request, url);

        // Remove the context root off of the URL

        String contextRoot = strutsInfo.getContextRoot();
        // The context root is removed only when it is non-empty and actually leads the URL. For
        // example, "/app/do/logon" with root "/app" becomes "/do/logon".
        if (contextRoot.length() > 0 && url.startsWith(contextRoot)) {
            url = url.substring(contextRoot.length());
        }

        String strutsPath = url;

        // Now, remove the struts root off of the front of the path.

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "PageData.reconstitutePath", "StrutsRoot is " + strutsRoot);
        // The struts root is stripped after the context root, so it is matched against the
        // context-relative path. For example, "/struts/do/logon" with root "/struts" becomes
        // "/do/logon". A null root leaves the path unchanged.
        if (strutsRoot != null && strutsPath.startsWith(strutsRoot))
            strutsPath = strutsPath.substring(strutsRoot.length());

        m_strutsPath = strutsPath;
    }

    /**
     * Return the struts info object
     */

    public WpsStrutsInfo getStrutsInfo() {
        return m_strutsInfo;
    }

    /**
     * This method is called by various callers in order to determine the
     * path information that will be used to reference the contents of the
     * action mapping.
     */

    public String processPath(PortletRequest request, ModuleConfig moduleConfig) {

    	// For struts, the processing sequence here is to determine first
    	// if we have a prefix, and otherwise use the servlet path and
    	// simply strip off everything following and just use whatever is
    	// left.

    	// Did we get called through a prefix mapping?

    	String pathInfo =
    		(String) request.getAttribute(INCLUDE_PATH_INFO);
    	// During an include the request's own getters report the outer request, so the include
    	// attribute is checked first and the getter is only a fallback.
    	if (pathInfo == null) {
    		pathInfo = request.getPathInfo();
    	}

    	// A non-empty path info means prefix mapping, and it is returned unchanged.
    	if (pathInfo != null && pathInfo.length() > 0)
    		return pathInfo;

    	// Let's try an extension mapping since we have
    	// nothing for the path information.

    	if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
    		s_traceLogger.text(WpsStrutsTraceLogger.TRACE,
				   "PageData.processPath",
				   "looks like extension mapping");

    	String servletPath =
    		(String) request.getAttribute(INCLUDE_SERVLET_PATH);
    	if (servletPath == null) {
    		servletPath = request.getServletPath();
    	}

    	// A servlet path outside the module prefix yields null. Under the default module, whose
    	// Struts prefix is "", every path matches.
    	String moduleTag = moduleConfig.getPrefix();
    	if (!servletPath.startsWith(moduleTag))
    		return null;

    	// For example, "/admin/logon.do" with module prefix "/admin" becomes "/logon.do".
    	servletPath = servletPath.substring(moduleTag.length());

    	// Strip the extension, if any, following the last slash

    	int slashIndex = servletPath.lastIndexOf("/");
    	int extIndex = servletPath.lastIndexOf(".");
    	// Only a dot after the last slash counts as an extension. "/logon.do" becomes "/logon",
    	// while "/v1.2/logon" is left whole.
    	if (extIndex >= 0 && extIndex > slashIndex)
    		servletPath = servletPath.substring(0, extIndex);

    	return servletPath;
    }

    /**
     * Set up the proper values of the request properties so that
     * the include function will work properly. Take the original strutsPath
     * and modify it to be properly referenced by including the appropriate
     * struts prefix mapping (i.e. as defined in the struts-config.xml file).
     * If we are moving from one prefix to another, then force the request
     * to the new destination.
     */

    private void setRequestAttributesForInclude(PortletRequest request,
                                                WpsStrutsInfo strutsInfo,
                                                String strutsRoot) {

        final String method = "setRequestAttributesForInclude";

        String contextRoot = strutsInfo.getContextRoot();
        String queryString = m_strutsQueryString;
        // The servlet path starts as the whole struts path and the path info as null. The prefix
        // branch below may split the two.
        String servletPath = m_strutsPath;
        String pathInfo = null;

        String servletMapping = strutsInfo.getStrutsServletMapping();
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, method, " servlet mapping is " + servletMapping);
        if (servletMapping.endsWith("/*")) {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, method, " we have prefix mapping");

            // Chop off the "/*" from the end, and note the
            // strutsPath is now just a simple reference to
            // the servlet mapping.

            String prefixRoot = servletMapping.substring(0, servletMapping.length() - 2);
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, method, " prefix root is  " + prefixRoot);
            if (m_strutsPath != null) {
                if (m_strutsPath.startsWith(prefixRoot)) {
                    pathInfo = m_strutsPath.substring(prefixRoot.length());
                    servletPath = prefixRoot;
                } else {
                    // A struts path outside the prefix becomes the whole path info, behind the
                    // prefix root as the servlet path.
                    pathInfo = m_strutsPath;
                    servletPath = prefixRoot;
                }
            }
        } else {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, method, " we have extension mapping");
            // With extension mapping the whole struts path is the servlet path, and pathInfo stays
            // null, so the path_info attribute is not written.
            servletPath = m_strutsPath;
        }



        // Set the include attributes for each value we have.

        if (contextRoot != null){
        	request.setAttribute(INCLUDE_CONTEXT_PATH, contextRoot);
        }
         
        if (queryString != null){
        	request.setAttribute(INCLUDE_QUERY_STRING, queryString);
        }
         
        if (servletPath != null){
        	request.setAttribute(INCLUDE_SERVLET_PATH, servletPath);
        }
         
        if (pathInfo != null){
        	request.setAttribute(INCLUDE_PATH_INFO, pathInfo);
        }
         

        // Regenerate the request URI path data. We simply
        // concatenate elements together here in order to make
        // things work correctly in the struts world. The
        // query string is not part of the request URI.

        String requestURI = "";
        // For example, context "/app", servlet path "/do" and path info "/logon" give
        // "/app/do/logon". The query string is never appended.
        if (contextRoot != null)
            requestURI += contextRoot;
        if (servletPath != null)
            requestURI += servletPath;
        if (pathInfo != null)
            requestURI += pathInfo;

        request.setAttribute(INCLUDE_REQUEST_URI, requestURI);

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, method, "include.context_path is " + request.getAttribute(INCLUDE_CONTEXT_PATH));
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, method, "include.query_string is " + request.getAttribute(INCLUDE_QUERY_STRING));
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, method, "include.servlet_path is " + request.getAttribute(INCLUDE_SERVLET_PATH));
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, method, "include.path_info is " + request.getAttribute(INCLUDE_PATH_INFO));
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, method, "include.request_uri is " + request.getAttribute(INCLUDE_REQUEST_URI));
        }
    }

    /**
     * Useful for debugging purposes.
     */

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");
        buffer.append("original servlet path=" + "\"");
        buffer.append(getOriginalServletPath());
        buffer.append("\", ");
        buffer.append("Struts path=" + "\"");
        buffer.append(getStrutsPath());
        buffer.append("\", ");
        buffer.append("Struts query string=" + "\"");
        buffer.append(getStrutsQueryString());
        buffer.append("\", ");
        buffer.append("Cloned parameter map=" + "\"");
        buffer.append(m_clonedParmMap);
        buffer.append("\"}");
        return buffer.toString();
    }

}
