package com.ibm.wps.struts.base;

import java.io.Serializable;

import javax.servlet.ServletRequest;

import org.apache.jetspeed.portlet.PortletRequest;

/**
 * An error response (status code and text) sent to the portlet response while the request was
 * processed. It is kept as a request attribute until the view command for it is made.
 */
public class ErrorInfo implements Serializable {

    /** The request attribute that holds the error response. */
    protected static final String ERROR_RESPONSE = "spf_ErrorResponse";

    private int m_errorCode;

    private String m_errorText;

    public ErrorInfo(int errorCode, String errorText) {
        m_errorCode = errorCode;
        m_errorText = errorText;
    }

    public int getErrorCode() {
        return m_errorCode;
    }

    public String getErrorText() {
        return m_errorText;
    }

    /**
     * The error response stored in the request, or null.
     */
    public static ErrorInfo getErrorResponse(PortletRequest request) {
        return (ErrorInfo) request.getAttribute(ERROR_RESPONSE);
    }

    /**
     * Stores an error response in the request.
     */
    public static void setErrorResponse(ServletRequest request, ErrorInfo errorInfo) {
        request.setAttribute(ERROR_RESPONSE, errorInfo);
    }

    /**
     * Removes the error response from the request.
     */
    public static void clearErrorResponse(PortletRequest request) {
        request.removeAttribute(ERROR_RESPONSE);
    }
}
