package com.ibm.wps.portlets.struts.plugins;

import com.ibm.wps.portlets.struts.ErrorResponseInfo;
import com.ibm.wps.portlets.struts.ViewCommandExecutionContext;
import com.ibm.wps.portlets.struts.WpsStrutsViewActionCommand;
import com.ibm.wps.portlets.struts.WpsStrutsUtil;
import com.ibm.wps.portlets.struts.WpsStrutsViewCommand;
import com.ibm.wps.portlets.struts.WpsStrutsViewErrorCommand;
import com.ibm.wps.portlets.struts.WpsStrutsViewJspCommand;
import com.ibm.wps.portlets.struts.WpsStrutsViewStaticCommand;
import com.ibm.wps.portlets.struts.WpsStrutsViewTilesCommand;
import com.ibm.wps.portlets.struts.WpsStrutsViewXmlCommand;
import com.ibm.wps.portlets.struts.WpsStrutsXmlActionMapping;
import com.ibm.wps.struts.common.ModuleContext;

import javax.servlet.http.HttpServletRequest;

import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletRequest;

/**
 * Makes the view command for a URI. Each module has one factory: a
 * "wps_struts_plugin_ViewCommandFactory" plug-in object, which may subclass this one, or this
 * default factory. A new command takes a snapshot of the request state it is to show.
 */
public class ViewCommandFactory {

    /** The module context key of the module's factory. */
    private static final String FACTORY = "spf_ViewCommandFactory";

    /**
     * The factory of the module, or null when none is set.
     */
    public static ViewCommandFactory getFactory(ModuleContext context) {
        return (ViewCommandFactory) context.getObject(FACTORY);
    }

    /**
     * The factory of the module the execution context runs in, or null.
     */
    public static ViewCommandFactory getFactory(ViewCommandExecutionContext context) {
        return getFactory(context.getModuleContext());
    }

    /**
     * Sets the factory of the module.
     */
    public static void setFactory(ModuleContext context, ViewCommandFactory factory) {
        context.storeObject(FACTORY, factory);
    }

    /**
     * The command that shows the URI: a Tiles view when a definition was forwarded to, an XML
     * view for an XML action mapping or an .xml file, a static view for an http(s) URL or an
     * .html/.htm file, the action's own view for an action path (the recorded action of an
     * IStrutsPrepareRender action), else a JSP view that keeps the URI's query string.
     */
    public WpsStrutsViewCommand createCommand(String uri, HttpServletRequest request,
            ViewCommandExecutionContext context) throws PortletException {
        PortletRequest portletRequest = WpsStrutsUtil.getPortletRequest(request);
        String path = WpsStrutsUtil.extractUrlWithoutQuery(uri);
        String lowerPath = path.toLowerCase();
        WpsStrutsViewCommand command;
        if (request.getAttribute("spf_TilesDefinition") != null) {
            WpsStrutsViewTilesCommand tilesCommand =
                    new WpsStrutsViewTilesCommand(path, portletRequest);
            tilesCommand.setQueryString(portletRequest, WpsStrutsUtil.extractQueryString(uri));
            command = tilesCommand;
        } else if (request.getAttribute(WpsStrutsXmlActionMapping.STYLESHEET_URI) != null
                || lowerPath.endsWith(".xml")) {
            command = new WpsStrutsViewXmlCommand(uri, request, context);
        } else if (WpsStrutsUtil.isPathAbsolute(path) || lowerPath.endsWith(".html")
                || lowerPath.endsWith(".htm")) {
            command = new WpsStrutsViewStaticCommand(uri, request);
        } else if (WpsStrutsUtil.matchesServletMapping(path,
                WpsStrutsUtil.getWpsActionServlet(portletRequest).getStrutsInfo())) {
            WpsStrutsViewJspCommand actionCommand =
                    new WpsStrutsViewActionCommand(path, portletRequest);
            actionCommand.setQueryString(portletRequest, WpsStrutsUtil.extractQueryString(uri));
            command = actionCommand;
        } else {
            WpsStrutsViewJspCommand jspCommand = new WpsStrutsViewJspCommand(path, portletRequest);
            jspCommand.setQueryString(portletRequest, WpsStrutsUtil.extractQueryString(uri));
            command = jspCommand;
        }
        command.saveAttributes(request, context);
        return command;
    }

    /**
     * The command that shows an error response through the module's error formatter.
     */
    public WpsStrutsViewCommand createCommand(ErrorResponseInfo errorInfo,
            HttpServletRequest request, ViewCommandExecutionContext context)
            throws PortletException {
        WpsStrutsViewCommand command = new WpsStrutsViewErrorCommand(errorInfo,
                WpsStrutsUtil.getPortletRequest(request));
        command.saveAttributes(request, context);
        return command;
    }
}
