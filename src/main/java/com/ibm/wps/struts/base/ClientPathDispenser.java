package com.ibm.wps.struts.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.jetspeed.portlet.Client;
import org.apache.jetspeed.portlet.Portlet;
import org.apache.jetspeed.portlet.PortletRequest;

/**
 * Hands out the candidate paths for a parsed search path, most specific first. Each term of the
 * search path ("mode", "markupname", "locale", "model", "manufacturer", "version") gives a value
 * for the request: the mode through the mode mappings, the others from the client and the
 * request. The candidates are the terms' values joined as "/value1/value2", for every choice of
 * terms in search path order, the longer choices first. With "markupName, mode", markup "html"
 * and mode "view": "/html/view", "/html", "/view".
 */
public class ClientPathDispenser {

    private List m_paths = new ArrayList();

    private Iterator m_iterator;

    /**
     * @param searchPath the parsed search path; null gives no candidates
     * @param mode the portlet mode
     * @param request the portlet request
     * @param client the client, or null for the request's client
     * @param modeMappings the name of each mode
     */
    public ClientPathDispenser(ArrayList searchPath, Portlet.Mode mode, PortletRequest request,
            Client client, HashMap modeMappings) {
        if (client == null) {
            client = request.getClient();
        }
        List values = new ArrayList();
        if (searchPath != null) {
            for (Iterator i = searchPath.iterator(); i.hasNext();) {
                String value = getValue((String) i.next(), mode, request, client, modeMappings);
                if (value != null && value.length() > 0) {
                    values.add(value);
                }
            }
        }
        for (int length = values.size(); length > 0; length--) {
            addPaths(values, 0, length, "");
        }
        m_iterator = m_paths.iterator();
    }

    /**
     * Adds the paths of length more values, taken in order from the values at start or later.
     */
    private void addPaths(List values, int start, int length, String path) {
        if (length == 0) {
            m_paths.add(path);
            return;
        }
        for (int i = start; i <= values.size() - length; i++) {
            addPaths(values, i + 1, length - 1, path + "/" + values.get(i));
        }
    }

    private static String getValue(String term, Portlet.Mode mode, PortletRequest request,
            Client client, HashMap modeMappings) {
        if (term.equals("mode")) {
            Object name = modeMappings == null ? null : modeMappings.get(mode);
            return name != null ? name.toString() : (mode == null ? null : mode.toString());
        } else if (term.equals("locale")) {
            return request.getLocale() == null ? null : request.getLocale().toString();
        } else if (client == null) {
            return null;
        } else if (term.equals("markupname")) {
            return client.getMarkupName();
        } else if (term.equals("model")) {
            return client.getModel();
        } else if (term.equals("manufacturer")) {
            return client.getManufacturer();
        } else if (term.equals("version")) {
            return client.getVersion();
        }
        return null;
    }

    public boolean hasNext() {
        return m_iterator.hasNext();
    }

    public String next() {
        return (String) m_iterator.next();
    }
}
