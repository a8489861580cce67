/*
 * View command factory that turns any URI beginning with "text:" into a string view of the rest of
 * the URI. Every other URI goes to the inherited factory.
 */
package com.ibm.wps.portlets.struts;

import com.ibm.wps.portlets.struts.plugins.ViewCommandFactory;

import javax.servlet.http.HttpServletRequest;

import org.apache.jetspeed.portlet.PortletException;

/** Test view command factory: a "text:" path shows the text after it. */
public class TestViewCommandFactory extends ViewCommandFactory {

    public WpsStrutsViewCommand createCommand(String uri, HttpServletRequest request,
            ViewCommandExecutionContext context) throws PortletException {
        if (uri.startsWith("text:")) {
            // 5 is the length of "text:", so "text:Plain text view" shows "Plain text view".
            return new WpsStrutsViewStringCommand(uri.substring(5), request);
        }
        return super.createCommand(uri, request, context);
    }
}
