package com.ibm.wps.struts.common;

/**
 * Holds the portlet API helper object for the older package name, so that code written against
 * either package finds the same object.
 */
public class PortletApiUtils {

    private static Object s_instance = null;

    /**
     * Sets the instance shared by the web application.
     */
    public static void setInstance(Object instance) {
        s_instance = instance;
    }

    /**
     * The instance set by the portlet, or null before its init.
     */
    public static Object getInstance() {
        return s_instance;
    }
}
