/*
 * Stand-in for the portal server's portlet API (see README, "stubs"): only the members the
 * framework calls, so the framework builds and runs without a portal.
 */
package org.apache.jetspeed.portlet;

/** A portlet message that carries a text. */
public class DefaultPortletMessage implements PortletMessage {
    private String m_message;

    public DefaultPortletMessage(String message) {
        m_message = message;
    }

    public String getMessage() {
        return m_message;
    }
}
