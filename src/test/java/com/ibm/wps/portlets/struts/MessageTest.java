/*
 * Checks that a portlet message sent through the portal runs the Struts action it names before the
 * page is rendered. A message names either an action path or a forward, or is a message object of
 * a test class. It can also carry a concrete portlet name, so that only that portlet acts. All
 * tests share one server and go through send, which opens a new session for each message.
 */
package com.ibm.wps.portlets.struts;

import static com.ibm.wps.portlets.struts.PortalClient.assertShows;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Portlet messages sent through the portal run the Struts action they name before the render.
 */
public class MessageTest {

    /**
     * Started before the first test and stopped after the last; every test opens its own session
     * on it.
     */
    private static PortalClient s_server;

    @BeforeClass
    public static void start() throws Exception {
        s_server = PortalClient.start("messages");
    }

    @AfterClass
    public static void stop() throws Exception {
        s_server.stop();
    }

    /** Opens the portlet in a new session, then sends it the message of the query. */
    private static String send(String query) throws Exception {
        PortalClient client = s_server.newSession();
        // The first render sets up the session and the portlet's page, so the message below
        // reaches a portlet already shown.
        client.get("/portal");
        // The query carries the message; the page returned is the render that follows it.
        return client.get("/portal?" + query);
    }


    @Test
    public void actionMessageRunsTheAction() throws Exception {
        assertShows(send("portal.message=spf_strutsAction:/show.do"), "Shown null");
    }

    @Test
    public void forwardMessageRunsTheForwardsAction() throws Exception {
        assertShows(send("portal.message=spf_strutsForwardshowForward"), "Shown null");
    }

    @Test
    public void strutsMessageRunsItsActionWithItsAttributeOrElseItsForward() throws Exception {
        // "Shown sender" rather than "Shown null" shows that the attribute the message object
        // carries reached the action.
        assertShows(send("portal.messageClass=com.ibm.wps.portlets.struts.TestStrutsMessage"),
                "Shown sender");
        assertShows(send("portal.messageClass=com.ibm.wps.portlets.struts."
                + "TestStrutsMessage$ForwardMessage"), "Shown sender");
    }

    @Test
    public void onlyTheNamedConcretePortletActs() throws Exception {
        assertShows(send("portal.message=spf_strutsAction:/show.do?spf_concreteName="
                + "MessagePortlet"), "Shown null");
        // The message names another concrete portlet, so this one ignores it and keeps its welcome
        // page.
        assertShows(send("portal.message=spf_strutsAction:/show.do?spf_concreteName="
                + "OtherPortlet"), "Messages welcome");
        assertShows(send("portal.messageClass=com.ibm.wps.portlets.struts."
                + "TestStrutsMessage$OtherPortletMessage"), "Messages welcome");
    }

    @Test
    public void unknownActionOrForwardRunsNothing() throws Exception {
        assertShows(send("portal.message=spf_strutsAction:/unknown.do"), "Messages welcome");
        // Neither an unknown action nor an unknown forward fails the render; the welcome page
        // simply stays.
        assertShows(send("portal.message=spf_strutsForwardunknown"), "Messages welcome");
    }
}
