package com.ibm.portal.struts.common;

/**
 * Gives Struts code the names the portlet uses for its portlet API calls: the default portlet
 * action and the parameter that carries the Struts action. The portlet sets the instance at init.
 */
public class PortletApiUtils {

    private static PortletApiUtils s_utilsInstance = null;

    private static boolean s_namescopeForm = true;

    private String m_defaultPortletActionName = null;

    private String m_strutsActionParameterName = null;

    /**
     * Sets the instance shared by the web application.
     */
    public static void setUtilsInstance(PortletApiUtils utils) {
        s_utilsInstance = utils;
    }

    /**
     * The instance set by the portlet, or null before its init.
     */
    public static PortletApiUtils getUtilsInstance() {
        return s_utilsInstance;
    }

    /**
     * Sets whether form names are namescoped to the portlet; the NamescopeFormName init
     * parameter turns it off.
     */
    public static void setNamescopeForm(boolean namescopeForm) {
        s_namescopeForm = namescopeForm;
    }

    public static boolean getNamescopeForm() {
        return s_namescopeForm;
    }

    public void setDefaultPortletActionName(String name) {
        m_defaultPortletActionName = name;
    }

    public String getDefaultPortletActionName() {
        return m_defaultPortletActionName;
    }

    public void setStrutsActionParameterName(String name) {
        m_strutsActionParameterName = name;
    }

    public String getStrutsActionParameterName() {
        return m_strutsActionParameterName;
    }
}
