package com.ibm.wps.portlets.struts.plugins;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.config.PlugInConfig;
import org.apache.struts.util.RequestUtils;

/**
 * Finds the plug-in objects of a Struts module. A module registers one in its struts-config with
 * this class as a plug-in whose property, named as the plug-in object, gives the object's class:
 * <pre>
 * &lt;plug-in className="com.ibm.wps.portlets.struts.plugins.PluginConfig"&gt;
 *   &lt;set-property property="wps_struts_plugin_ViewCommandFactory"
 *                 value="com.example.MyViewCommandFactory"/&gt;
 * &lt;/plug-in&gt;
 * </pre>
 * As a Struts PlugIn it does nothing itself.
 */
public class PluginConfig implements PlugIn {

    /**
     * A new object of the class the module names for the plug-in, or null when it names none or
     * the class cannot be made.
     */
    public static Object getPluginObject(ActionServlet servlet, ModuleConfig config,
            String name) {
        if (config == null) {
            return null;
        }
        PlugInConfig[] plugIns = config.findPlugInConfigs();
        for (int i = 0; i < plugIns.length; i++) {
            Object className = plugIns[i].getProperties().get(name);
            if (className != null) {
                try {
                    return RequestUtils.applicationInstance(className.toString());
                } catch (Exception ex) {
                    servlet.log("plug-in object " + name + " of class " + className
                            + " could not be created", ex);
                    return null;
                }
            }
        }
        return null;
    }

    public void init(ActionServlet servlet, ModuleConfig config) {
    }

    public void destroy() {
    }
}
