/*
 * Checks how actions see the portal's request phases, through portlets of one test application
 * named by the first path segment. It covers actions taking the portlet request and response,
 * actions that run only when their page renders, and the Last-Modified stamp. It also covers which
 * parameters the render sees. One server serves all tests, and each request starts from a new
 * session unless a test needs to follow up.
 */
package com.ibm.wps.portlets.struts;

import static com.ibm.wps.portlets.struts.PortalClient.assertShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Portlet-aware actions, actions that prepare their render, and the request phases.
 */
public class PortletActionTest {

    /**
     * Started before the first test and stopped after the last.
     */
    private static PortalClient s_server;

    @BeforeClass
    public static void start() throws Exception {
        s_server = PortalClient.start("phases");
    }

    @AfterClass
    public static void stop() throws Exception {
        s_server.stop();
    }

    private static String action(PortalClient client, String portlet, String path)
            throws Exception {
        // The path is appended unencoded, so text such as "&name=Bob" after it becomes a separate
        // request parameter.
        return client.get("/" + portlet + "?portal.action=spf_strutsAction:" + path);
    }


    @Test
    public void strutsActionIsCalledWithThePortletRequestAndResponse() throws Exception {
        assertShows(action(s_server.newSession(), "portal", "/both.do"),
                "Variant request-response");
    }

    @Test
    public void variantNotImplementedFallsBackToTheNext() throws Exception {
        // The action with only the request variant gets that one; the one with only the servlet
        // variant falls back to the plain Struts call.
        assertShows(action(s_server.newSession(), "portal", "/request.do"), "Variant request");
        assertShows(action(s_server.newSession(), "portal", "/servlet.do"), "Variant servlet");
    }

    @Test
    public void prepareRenderActionRunsOnlyWhenItsPageIsRendered() throws Exception {
        PortalClient client = s_server.newSession();
        // Run once, at render, although the action phase of the same request named it.
        assertShows(action(client, "portal", "/prepare.do"), "Prepared 1");
        // A later render with no action shows the same count, so the action phase did not run it
        // as well.
        assertShows(client.get("/portal"), "Prepared 1");
    }

    @Test
    public void lastModifiedIsTheTimeAnActionStampedOnTheSavedPage() throws Exception {
        PortalClient client = s_server.newSession();
        action(client, "lastmod", "/stamp.do");
        String stamped = client.getHeader("Last-Modified");
        assertNotNull(stamped);
        client.get("/lastmod");
        // The later render reports the same Last-Modified as the action's response, so the time is
        // kept with the saved page and not taken from the request.
        assertEquals(stamped, client.getHeader("Last-Modified"));
    }

    @Test
    public void renderDoesNotSeeTheActionPhasesParameters() throws Exception {
        // In the portal portlet the render sees neither the action's name parameter nor any phase
        // other than RenderPhase. In the nophase portlet it sees the parameter and no phase at
        // all.
        assertShows(action(s_server.newSession(), "portal", "/echo.do&name=Bob"),
                "name=null phase=RenderPhase");
        assertShows(action(s_server.newSession(), "nophase", "/echo.do&name=Bob"),
                "name=Bob phase=null");
    }

    @Test
    public void hideParamsInRenderHidesTheRequestsParameters() throws Exception {
        assertShows(s_server.newSession().get("/portal?name=Ann"), "name=Ann");
        assertShows(s_server.newSession().get("/hide?name=Ann"), "name=null");
    }

    @Test
    public void securityCssProtectionEscapesParameterValues() throws Exception {
        // %3Cb%3E decodes to <b>, which must come back HTML-escaped.
        assertShows(s_server.newSession().get("/css?name=%3Cb%3E"), "name=&lt;b&gt;");
    }
}
