package com.ibm.wps.portlets.struts.plugins;

import com.ibm.wps.portlets.struts.ErrorResponseInfo;
import com.ibm.wps.portlets.struts.ViewCommandExecutionContext;

import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;

/**
 * Writes a module's error page. A "wps_struts_plugin_ErrorResponseFormatter" plug-in object
 * replaces the default formatter of its module.
 */
public interface IErrorResponseFormatter {

    /**
     * Writes the page of the error response.
     */
    void formatError(ErrorResponseInfo errorInfo, PortletRequest request,
            PortletResponse response, ViewCommandExecutionContext context)
            throws PortletException;
}
