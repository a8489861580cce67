/*
 * The checks run against one "errors" web application that serves three portlets, "portal",
 * "limit" and "nolimit", each reached by its own path. Each check runs a Struts action in a fresh
 * session through run and matches a piece of the resulting page.
 */
package com.ibm.wps.portlets.struts;

import static com.ibm.wps.portlets.struts.PortalClient.assertShows;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Errors, access control and action chaining: each ends in the handler's page, the module's
 * error page or the action's own page.
 */
public class ErrorsTest {

    private static PortalClient s_server;

    @BeforeClass
    public static void start() throws Exception {
        s_server = PortalClient.start("errors");
    }

    @AfterClass
    public static void stop() throws Exception {
        s_server.stop();
    }

    /** Opens the portlet in a new session, then runs the action of the path. */
    private static String run(String portlet, String path) throws Exception {
        PortalClient client = s_server.newSession();
        // The portlet is rendered once in the session before the action request is sent.
        client.get("/" + portlet);
        return client.get("/" + portlet + "?portal.action=spf_strutsAction:" + path);
    }


    @Test
    public void exceptionMappedThroughItsSuperclassShowsTheHandlersPage() throws Exception {
        assertShows(run("portal", "/handled.do"), "Handler page");
    }

    @Test
    public void unhandledWpsStrutsExceptionShowsTheErrorPage() throws Exception {
        assertShows(run("portal", "/unhandled.do"), "Error 500: Unhandled Exception:");
    }

    @Test
    public void unhandledServletExceptionWithoutACauseReachesThePortal() throws Exception {
        assertShows(run("portal", "/servletFailure.do"), "Portlet error: failed without a cause");
    }

    @Test
    public void roleProtectedActionRunsOnlyForAUserInTheRole() throws Exception {
        PortalClient client = s_server.newSession();
        // Both users share one session, so the outcome depends only on the user named in each
        // request.
        assertShows(client.get("/portal?portal.user=alice&portal.action=spf_strutsAction:"
                + "/protected.do"), "Protected page");
        assertShows(client.get("/portal?portal.user=bob&portal.action=spf_strutsAction:"
                + "/protected.do"), "Error 400:");
        // A mapping without roles is open to an anonymous visitor.
        assertShows(run("portal", "/open.do"), "Protected page");
    }

    @Test
    public void moduleFormatterPluginWritesTheErrorPageAndAWrongOneFallsBack() throws Exception {
        // The module prefix in the path picks the module, and with it the error formatter that
        // writes the page.
        assertShows(run("portal", "/custom/protected.do"), "Custom error 400");
        assertShows(run("portal", "/wrong/protected.do"), "Error 400:");
    }

    @Test
    public void chainStopsPastMaxActionChaining() throws Exception {
        // The length parameter follows the path inside the action string: a chain of 3 stays
        // within the limit portlet's setting, and a chain of 4 goes past it.
        assertShows(run("limit", "/chain.do&length=3"), "Chained 3");
        assertShows(run("limit", "/chain.do&length=4"), "Error 500:");
    }

    @Test
    public void chainingSettingThatIsNoNumberLeavesNoLimit() throws Exception {
        assertShows(run("nolimit", "/chain.do&length=40"), "Chained 40");
        // Without the setting the limit is 30.
        assertShows(run("portal", "/chain.do&length=40"), "Error 500:");
    }
}
