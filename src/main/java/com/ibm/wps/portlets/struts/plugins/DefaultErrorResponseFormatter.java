/*
 * Writes an error response as an HTML error block showing the error code and escaped error text,
 * wrapping a writer failure in a PortletException.
 */
package com.ibm.wps.portlets.struts.plugins;

import com.ibm.wps.portlets.struts.ErrorResponseInfo;
import com.ibm.wps.portlets.struts.ViewCommandExecutionContext;

import java.io.IOException;
import java.io.PrintWriter;

import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.struts.util.ResponseUtils;

/**
 * Writes the error code and text of an error response.
 */
public class DefaultErrorResponseFormatter implements IErrorResponseFormatter {

    public void formatError(ErrorResponseInfo errorInfo, PortletRequest request,
            PortletResponse response, ViewCommandExecutionContext context)
            throws PortletException {
        try {
            PrintWriter out = response.getWriter();
            // ResponseUtils.filter escapes markup characters in the error text; the code is
            // written unescaped.
            out.print("<div class=\"portlet-msg-error\">Error " + errorInfo.getErrorCode() + ": "
                    + ResponseUtils.filter(errorInfo.getErrorText()) + "</div>");
            out.flush();
        } catch (IOException ex) {
            // Only getWriter can throw IOException here, since PrintWriter hides its own write
            // errors.
            throw new PortletException(ex);
        }
    }
}
