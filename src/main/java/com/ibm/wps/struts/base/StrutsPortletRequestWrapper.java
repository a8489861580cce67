package com.ibm.wps.struts.base;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.jetspeed.portlet.Client;
import org.apache.jetspeed.portlet.Portlet;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletSession;
import org.apache.jetspeed.portlet.PortletSettings;
import org.apache.jetspeed.portlet.User;

/**
 * The portal's request as the framework sees it. It keeps parameters of its own over the
 * portal's: parameters added by the framework win, and the portal's are hidden once the request
 * is reset after an action phase or marked as redirected.
 */
public class StrutsPortletRequestWrapper extends HttpServletRequestWrapper
        implements PortletRequest, IStrutsPortletRequestWrapper {

    /**
     * Request attribute that marks a request whose portal parameters belong to its action phase.
     */
    private static final String ACTION_PARAMETERS = "spf_ActionPhaseParameters";

    private PortletRequest m_portletRequest;

    private Map m_parameters = new HashMap();

    private boolean m_hidePortalParameters = false;

    private boolean m_securityCssProtection = false;

    private int m_phase;

    public StrutsPortletRequestWrapper(PortletRequest request) {
        super(request);
        m_portletRequest = request;
        // The portlet marks the phase on the portal's request before it wraps the request.
        setProcessingPhase("RequestPhase".equals(request.getAttribute("spf_ProcessingPhase"))
                ? REQUEST_PHASE : RENDER_PHASE);
    }

    public void setProcessingPhase(int phase) {
        m_phase = phase;
        if (phase == REQUEST_PHASE) {
            setAttribute(ACTION_PARAMETERS, Boolean.TRUE);
        }
    }

    public int getProcessingPhase() {
        return m_phase;
    }

    public void resetParameters() {
        m_parameters = new HashMap();
        if (getAttribute(ACTION_PARAMETERS) != null) {
            m_hidePortalParameters = true;
        }
    }

    public void setRedirected(boolean redirected) {
        m_hidePortalParameters = redirected;
    }

    public void setSecurityCssProtection(boolean protection) {
        m_securityCssProtection = protection;
    }

    /**
     * Adds parameters (String or String[] values), replacing those of the same name.
     */
    public void addParameters(Map parameters) {
        for (Iterator i = parameters.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            Object value = entry.getValue();
            m_parameters.put(entry.getKey(),
                    value instanceof String[] ? value : new String[]{String.valueOf(value)});
        }
    }

    /**
     * Replaces all parameters, the portal's included, with the given ones.
     */
    public void setParameterMap(Map parameters) {
        m_parameters = new HashMap();
        m_hidePortalParameters = true;
        addParameters(parameters);
    }

    public Map getParameterMap() {
        Map result = new HashMap();
        if (!m_hidePortalParameters) {
            result.putAll(super.getParameterMap());
        }
        result.putAll(m_parameters);
        if (m_securityCssProtection) {
            for (Iterator i = result.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                entry.setValue(escape((String[]) entry.getValue()));
            }
        }
        return result;
    }

    /**
     * The values escaped against cross-site scripting, in a new array.
     */
    private static String[] escape(String[] values) {
        if (values == null) {
            return null;
        }
        String[] escaped = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            escaped[i] = values[i] == null ? null : values[i].replaceAll("&", "&amp;")
                    .replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;")
                    .replaceAll("'", "&#39;");
        }
        return escaped;
    }

    public String getParameter(String name) {
        String[] values = getParameterValues(name);
        return values == null || values.length == 0 ? null : values[0];
    }

    public String[] getParameterValues(String name) {
        String[] values = (String[]) m_parameters.get(name);
        if (values == null && !m_hidePortalParameters) {
            values = super.getParameterValues(name);
        }
        return m_securityCssProtection ? escape(values) : values;
    }

    public Enumeration getParameterNames() {
        return Collections.enumeration(getParameterMap().keySet());
    }

    public Client getClient() {
        return m_portletRequest.getClient();
    }

    public Portlet.Mode getMode() {
        return m_portletRequest.getMode();
    }

    public PortletSession getPortletSession() {
        return m_portletRequest.getPortletSession();
    }

    public PortletSettings getPortletSettings() {
        return m_portletRequest.getPortletSettings();
    }

    public User getUser() {
        return m_portletRequest.getUser();
    }
}
