package com.ibm.wps.portlets.struts;

import com.ibm.wps.struts.base.ErrorInfo;

import org.apache.jetspeed.portlet.PortletRequest;

/**
 * The error response of a request as the view commands see it. It shares the request state of
 * ErrorInfo, so an error recorded under either name is found under both.
 */
public class ErrorResponseInfo extends ErrorInfo {

    static final long serialVersionUID = 5100L;

    public ErrorResponseInfo(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    /**
     * The error response stored in the request, or null.
     */
    public static ErrorResponseInfo getErrorResponse(PortletRequest request) {
        ErrorInfo errorInfo = ErrorInfo.getErrorResponse(request);
        if (errorInfo == null || errorInfo instanceof ErrorResponseInfo) {
            return (ErrorResponseInfo) errorInfo;
        }
        return new ErrorResponseInfo(errorInfo.getErrorCode(), errorInfo.getErrorText());
    }
}
