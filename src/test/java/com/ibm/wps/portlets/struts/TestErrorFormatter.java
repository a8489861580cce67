/*
 * A test error formatter plug-in that writes "Custom error" and the error code to the portlet
 * response in place of the default error page.
 */
package com.ibm.wps.portlets.struts;

import com.ibm.wps.portlets.struts.plugins.IErrorResponseFormatter;

import java.io.IOException;

import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;

/** Test error formatter plug-in. */
public class TestErrorFormatter implements IErrorResponseFormatter {

    public void formatError(ErrorResponseInfo errorInfo, PortletRequest request,
            PortletResponse response, ViewCommandExecutionContext context)
            throws PortletException {
        try {
            // Only the error code is printed, so a test can tell this formatter from the default
            // one by its text.
            response.getWriter().print("Custom error " + errorInfo.getErrorCode());
        } catch (IOException ex) {
            // formatError may only throw PortletException, so a failure to get the writer is
            // wrapped.
            throw new PortletException(ex);
        }
    }
}
