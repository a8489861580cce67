/*
 * A test plug-in that appends "init" with the servlet's name and "destroy" to one static buffer,
 * so tests can check when and how often the plug-in was started and stopped.
 */
package com.ibm.wps.portlets.struts;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;

/** Test plug-in named by CommandManagerPlugin: records its init and destroy. */
public class TestCommandManagerPlugIn implements PlugIn {

    /**
     * One buffer for all instances; nothing here clears it, so events from every server started in
     * the same JVM pile up.
     */
    static final StringBuffer s_events = new StringBuffer();

    public void init(ActionServlet servlet, ModuleConfig config) {
        // Records the servlet name, so a test can tell which servlet started the plug-in.
        s_events.append("init " + servlet.getServletName() + ";");
    }

    public void destroy() {
        s_events.append("destroy;");
    }
}
