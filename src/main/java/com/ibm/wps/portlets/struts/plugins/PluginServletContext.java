package com.ibm.wps.portlets.struts.plugins;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.config.ModuleConfig;

/**
 * Finds the plug-in objects of the web application: those registered, as PluginConfig describes,
 * in the struts-config of the default module.
 */
public class PluginServletContext {

    /**
     * A new object of the class the web application names for the plug-in, or null.
     */
    public static Object getPluginObject(ActionServlet servlet, String name) {
        ModuleConfig config = (ModuleConfig) servlet.getServletContext()
                .getAttribute("org.apache.struts.action.MODULE");
        return PluginConfig.getPluginObject(servlet, config, name);
    }
}
