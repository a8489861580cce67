package com.ibm.wps.portlets.struts;

import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;
import com.ibm.wps.struts.base.BaseImplUtil;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.upload.MultipartRequestWrapper;

/**
 * Multipart request wrapper for portlets that use the action/render pattern.
 * 
 * During the render phase a multipart content type is reported as null, so
 * that the multipart handling in MultipartRequestWrapper is not invoked again.
 * Parameter values that the request no longer carries are taken from the
 * parameters map of the wrapper. The content length is read from the proxied
 * servlet request when the portal classes for that are available.
 */
public class WpsMultipartRequestWrapper extends MultipartRequestWrapper
{
	   private static boolean s_useBaseGetContentLength=false;


	   private static Class s_portletRequestImpl_class=null;
	   private static Method s_getProxiedHttpServletRequest=null;

	   static {

	       try {
	           /*
	            * Succeeds only if BaseImplUtil with getProxiedContentLength can be
	            * loaded; otherwise s_useBaseGetContentLength stays false.
	            */
	           Class.forName("com.ibm.wps.struts.base.BaseImplUtil").getMethod("getProxiedContentLength", new Class[] {HttpServletRequest.class});
	           s_useBaseGetContentLength = true;
	       }
	       catch (Exception e) {
	       }
	       try {
	           /*
	            * Succeeds only if the portlet container's PortletRequestImpl can be
	            * loaded; otherwise the proxied request is not used.
	            */
	           s_portletRequestImpl_class=Class.forName("org.apache.jetspeed.portletcontainer.PortletRequestImpl");
	           s_getProxiedHttpServletRequest = s_portletRequestImpl_class.getMethod("getProxiedHttpServletRequest", new Class[] {});
	           
	       }
	       catch (Exception e) {
	       }
           
	   }

	   /**
		 * Trace Logger for this class
		 */
		private static WpsStrutsTraceLogger s_traceLogger = new WpsStrutsTraceLogger(WpsMultipartRequestWrapper.class);

	public WpsMultipartRequestWrapper(HttpServletRequest request)
	{
		super(request);
	}
    
    public int getContentLength() {
        String methodName = "getContentLength";

        int result_int;
        // When BaseImplUtil is available its result is returned as is, and the reflective
        // PortletRequestImpl lookup below is never tried.
        if(s_useBaseGetContentLength) {
        	result_int = BaseImplUtil.getProxiedContentLength(request);
            return result_int;
        }

        result_int = request.getContentLength();
        // The proxied request is used only when the wrapped request is a PortletRequestImpl and
        // the method was resolved at class load.
        if ( (s_portletRequestImpl_class!=null) && (s_portletRequestImpl_class.isInstance(request)) && s_getProxiedHttpServletRequest!=null) {

            try {
                Object[] args = new Object[] {};
                HttpServletRequest hsr = (HttpServletRequest)s_getProxiedHttpServletRequest.invoke(request, args);
                result_int = hsr.getContentLength();
                return result_int;
            } catch (Exception e) {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "error getting real content length");
                }
            }
        }
        return result_int;
    }
	
	

	private static final String MULTIPART = "multipart/";

	/**
	 * If we are in render phase and the content type indicates it is multi-part, 
	 * just return null, so that the multi-part handling logic in MultiPartRequestWrapper 
	 * is not invoked. Otherwise, go with the default behavior
	 */
	public String getContentType() {

	 	String value = request.getContentType();
		
		// Only multipart types are hidden, and only in the render phase. A type such as
		// "multipart/form-data; boundary=x" matches the prefix, and a null type passes through as
		// null.
		if (value != null && value.startsWith(MULTIPART) && isRenderPhase()) 
		{
			return null;
		}
		
		return value;
	}

	/**
	 * Returns the request's values for the name. If the request has none,
	 * the values are taken from the parameters map of the wrapper.
	 */
	 public String[] getParameterValues(String name) {
	    	
		String[] values = request.getParameterValues(name);		
		// An empty array counts as no value. The map lookup can still yield null when the name is
		// absent there too.
		if (values == null || values.length == 0) 
		{
			values = (String[]) parameters.get(name);
		}
		
		return values;
	}
	
	 protected boolean isRenderPhase(){
	 	
	 	boolean bRet = false;

	 	String phase = (String) request.getAttribute("spf_ProcessingPhase");
	 	// A missing attribute or any other phase value counts as not the render phase. The
	 	// comparison is case-sensitive.
	 	if (phase != null && phase.equals("RenderPhase"))
	 	{
	 		bRet = true;
		}
	 	
	 	return bRet;
	 }
}
