package com.ibm.wps.portlets.struts;

import com.ibm.wps.struts.common.ModuleContext;

import javax.servlet.ServletContext;

import org.apache.jetspeed.portlet.PortletContext;

/**
 * The execution context the portlet passes to the view command factory.
 */
public class WpsStrutsViewCommandExecutionContext extends ViewCommandExecutionContext {

    public WpsStrutsViewCommandExecutionContext(PortletContext portletContext,
            ModuleContext moduleContext, ServletContext servletContext) {
        super(portletContext, moduleContext, servletContext);
    }
}
