/*
 * Checks how a portlet follows the portal's language and how JSPs and portlet code call into the
 * framework, by reading the pages a single shared server returns. The server starts once before
 * all tests and stops after them. Each test opens its own session, so saved pages and the locale
 * of one test never reach another.
 */
package com.ibm.wps.portlets.struts;

import static com.ibm.wps.portlets.struts.PortalClient.assertShows;
import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The portal's locale, and the framework calls that JSPs and portlet code make.
 */
public class JspCallsTest {

    /**
     * Shared by every test of the class; it is set in start before any test runs and stopped in
     * stop after the last.
     */
    private static PortalClient s_server;

    @BeforeClass
    public static void start() throws Exception {
        s_server = PortalClient.start("jspcalls");
    }

    @AfterClass
    public static void stop() throws Exception {
        s_server.stop();
    }


    @Test
    public void portalLocaleBecomesTheStrutsLocaleWhenItChanges() throws Exception {
        // A fresh session, so the language set below applies only to this test.
        PortalClient client = s_server.newSession();
        client.setLanguage("de");
        // Reads the listener's counter first, because other tests on the same server may already
        // have raised it.
        int writes = TestLocaleListener.s_writes;
        assertShows(client.get("/portal"), "Guten Tag");
        assertShows(client.get("/portal"), "Guten Tag");
        // Two renders in German raise the count by one only, so the Struts locale is written when
        // the portal locale changes and not on every request.
        assertEquals(writes + 1, TestLocaleListener.s_writes);
        client.setLanguage("en");
        assertShows(client.get("/portal"), "Good day");
        assertEquals(writes + 2, TestLocaleListener.s_writes);
    }

    @Test
    public void jspIncludesAPageAndAnActionAndShowsTheVersions() throws Exception {
        String page = s_server.newSession().get("/portal");
        assertShows(page, "Part page");
        assertShows(page, "Hello from the action");
        assertShows(page, "versions 1.2.9 1.0");
    }

    @Test
    public void jspIncludeOfAnUnknownActionIsRefusedAfterAGoodOne() throws Exception {
        String page = s_server.newSession().get("/portal?portal.action=spf_strutsAction:/tiles.jsp");
        assertShows(page, "Error 404");
        assertShows(page, "refused: The tile could not be included");
        // The first and last positions match only when the text occurs at most once, so the good
        // include was not run a second time after the refused one.
        assertEquals(page, page.indexOf("Hello from the action"),
                page.lastIndexOf("Hello from the action"));
    }

    @Test
    public void jspForwardShowsThePageThatThenIsTheSavedPage() throws Exception {
        PortalClient client = s_server.newSession();
        String page = client.get("/portal?portal.action=spf_strutsAction:/calls.jsp");
        assertShows(page, "forwarded: <p>Part page");
        assertShows(page, "saved: <p>Part page");
    }

    @Test
    public void portletCodeRunsAnActionWithProcessAction() throws Exception {
        assertShows(s_server.newSession().get("/portal?portal.mode=edit"),
                "Hello from the action");
    }
}
