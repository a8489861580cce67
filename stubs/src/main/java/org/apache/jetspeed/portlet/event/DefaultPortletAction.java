/*
 * Stand-in for the portal server's portlet API (see README, "stubs"): only the members the
 * framework calls, so the framework builds and runs without a portal.
 */
package org.apache.jetspeed.portlet.event;

/** An action known by its name. */
public class DefaultPortletAction implements PortletAction {
    private String m_name;

    public DefaultPortletAction(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }
}
