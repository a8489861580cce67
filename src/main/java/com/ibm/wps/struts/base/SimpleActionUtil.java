package com.ibm.wps.struts.base;

import org.apache.jetspeed.portlet.PortletURI;
import org.apache.jetspeed.portlet.event.ActionEvent;
import org.apache.jetspeed.portlet.event.DefaultPortletAction;

/**
 * Portlet actions known by a name alone.
 */
public class SimpleActionUtil {

    /**
     * Adds the action of the given name to the URI.
     */
    public static void addSimplePortletAction(PortletURI uri, String actionName) {
        uri.addAction(new DefaultPortletAction(actionName));
    }

    /**
     * The name of the event's action.
     */
    public static String getActionString(ActionEvent event) {
        Object action = event.getAction();
        if (action instanceof DefaultPortletAction) {
            return ((DefaultPortletAction) action).getName();
        }
        return String.valueOf(action);
    }
}
