/*
 * Stand-in for the portal server (see README, "stubs"): a URL back to the stand-in portal.
 */
package portalstub;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.jetspeed.portlet.Portlet;
import org.apache.jetspeed.portlet.PortletURI;
import org.apache.jetspeed.portlet.event.DefaultPortletAction;
import org.apache.jetspeed.portlet.event.PortletAction;

/**
 * A URL to the portal servlet. The portlet's parameters travel under its namescope; the action
 * and the mode are the portal's own parameters.
 */
public class PortletURIImpl implements PortletURI {

    private final StringBuffer m_query = new StringBuffer();
    private final String m_base;
    private final String m_namescope;

    public PortletURIImpl(String base, String namescope, Portlet.Mode mode) {
        m_base = base;
        m_namescope = namescope;
        append(PortalServlet.MODE, mode.toString());
    }

    public void addAction(PortletAction action) {
        append(PortalServlet.ACTION, ((DefaultPortletAction) action).getName());
    }

    public void addParameter(String name, String value) {
        append(m_namescope + name, value);
    }

    private void append(String name, String value) {
        try {
            m_query.append(m_query.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8"))
                    .append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public String toString() {
        return m_base + "?" + m_query;
    }
}
