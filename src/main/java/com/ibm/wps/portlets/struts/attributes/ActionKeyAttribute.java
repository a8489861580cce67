package com.ibm.wps.portlets.struts.attributes;

import org.apache.jetspeed.portlet.PortletRequest;

/**
 * The action key of a request: the encoded Struts path, with its query string, that the
 * spf_strutsAction parameter carries.
 */
public class ActionKeyAttribute {

    /** The parameter that carries the action key. */
    public static final String PARAMETER = "spf_strutsAction";

    private String m_value;

    public ActionKeyAttribute(String value) {
        m_value = value;
    }

    /**
     * The action key of the request, or null when it has none.
     */
    public static ActionKeyAttribute get(PortletRequest request) {
        String value = request.getParameter(PARAMETER);
        return value == null ? null : new ActionKeyAttribute(value);
    }

    public String getValue() {
        return m_value;
    }
}
