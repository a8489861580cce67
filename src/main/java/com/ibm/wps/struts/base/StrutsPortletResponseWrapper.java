package com.ibm.wps.struts.base;

import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.PortletURI;

/**
 * The response Struts writes to. An error sent on it is recorded in the request as its error
 * response, which the framework then shows through the module's error formatter.
 */
public class StrutsPortletResponseWrapper extends HttpServletResponseWrapper
        implements PortletResponse {

    private PortletResponse m_portletResponse;

    private PortletRequest m_portletRequest;

    public StrutsPortletResponseWrapper(PortletResponse response, PortletRequest request) {
        super(response);
        m_portletResponse = response;
        m_portletRequest = request;
    }

    public PortletURI createURI() {
        return m_portletResponse.createURI();
    }

    public void sendError(int code, String message) {
        ErrorInfo.setErrorResponse(m_portletRequest, new ErrorInfo(code, message));
    }

    public void sendError(int code) {
        sendError(code, "");
    }
}
