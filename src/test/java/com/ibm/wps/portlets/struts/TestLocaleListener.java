/*
 * Counts, in the static s_writes, each add or replace of a session attribute whose name is the
 * Struts locale key. Removals are ignored, so the count measures writes only.
 */
package com.ibm.wps.portlets.struts;

import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;

/** Test listener: counts the writes of the Struts locale into sessions. */
public class TestLocaleListener implements HttpSessionAttributeListener {

    /**
     * The count is shared by every session and listener instance and is never reset here.
     */
    static int s_writes = 0;

    private void count(HttpSessionBindingEvent event) {
        // The match is exact, and a replace counts even when the new locale equals the old one.
        if (event.getName().equals("org.apache.struts.action.LOCALE")) {
            s_writes++;
        }
    }

    public void attributeAdded(HttpSessionBindingEvent event) {
        count(event);
    }

    public void attributeReplaced(HttpSessionBindingEvent event) {
        count(event);
    }

    public void attributeRemoved(HttpSessionBindingEvent event) {
    }
}
