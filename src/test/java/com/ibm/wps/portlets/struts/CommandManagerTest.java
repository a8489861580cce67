/*
 * Each test starts a test web application and drives it through PortalClient sessions. A session
 * runs the greet action by its action string, then a plain render of "/portal" checks that the
 * saved page comes back. assertEachUserSeesOwnPage first checks the factory type held in the
 * servlet context. It then interleaves two sessions, so a manager that shared one saved page would
 * show the wrong greeting. Every test that starts a server stops it in a finally block, so a
 * failed assertion does not leave it running.
 */
package com.ibm.wps.portlets.struts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.wps.portlets.struts.plugins.CommandManagerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The command managers keep each user's saved page: the session manager by default, the map and
 * the cache managers as plug-in objects; the CommandManagerPlugin plug-in's life cycle.
 */
public class CommandManagerTest {

    /**
     * The name goes into the query string as it stands, so callers pass plain letters and digits
     * only.
     */
    private static String greet(PortalClient client, String name) throws Exception {
        return client.get("/portal?portal.action=spf_strutsAction:%2Fgreet.do&name=" + name);
    }

    /** The web application uses a manager of the type; two users each see their own page. */
    private static void assertEachUserSeesOwnPage(String webapp, Class type) throws Exception {
        PortalClient ann = PortalClient.start(webapp);
        try {
            assertTrue(type.isInstance(CommandManagerFactory.getFactory(ann.getServletContext())));
            // The second session is taken from the same running application, so both users share
            // one command manager.
            PortalClient ben = ann.newSession();
            assertTrue(greet(ann, "Ann").contains("Hello Ann!"));
            assertTrue(greet(ben, "Ben").contains("Hello Ben!"));
            // Both users greet before either renders again, so Ann would see "Hello Ben!" here if
            // the two pages were kept under one key.
            String page = ann.get("/portal");
            assertTrue(page, page.contains("Hello Ann!"));
            page = ben.get("/portal");
            assertTrue(page, page.contains("Hello Ben!"));
        } finally {
            ann.stop();
        }
    }

    @Test
    public void sessionManagerKeepsEachUsersPage() throws Exception {
        assertEachUserSeesOwnPage("basic", SessionCommandManagerFactory.class);
    }

    @Test
    public void mapManagerKeepsEachUsersPage() throws Exception {
        assertEachUserSeesOwnPage("mapmanager", MapCommandManagerFactory.class);
    }

    @Test
    public void mapManagerKeepsThePagesOfUsersAtTheSameTime() throws Exception {
        final PortalClient server = PortalClient.start("mapmanager");
        try {
            // The threads add to this list at the same time, so it is synchronized. It collects
            // wrong pages and exceptions alike, and they end up in the assertion message.
            final List failures = Collections.synchronizedList(new ArrayList());
            Thread[] users = new Thread[8];
            for (int t = 0; t < users.length; t++) {
                // The "x" keeps names apart once the loop index is appended: without it, user 1 at
                // step 12 and user 11 at step 2 would both greet "User112", but with it they greet
                // "User1x12" and "User11x2".
                final String name = "User" + t + "x";
                users[t] = new Thread() {
                    public void run() {
                        try {
                            for (int i = 0; i < 25; i++) {
                                // Every request comes from a fresh session, so the 8 threads of 25
                                // requests each store 200 separate pages side by side.
                                String page = greet(server.newSession(), name + i);
                                if (!page.contains("Hello " + name + i + "!")) {
                                    failures.add(page);
                                }
                            }
                        } catch (Exception ex) {
                            failures.add(ex);
                        }
                    }
                };
                users[t].start();
            }
            // Every thread is joined before the check, so that failures added late are still
            // counted.
            for (int t = 0; t < users.length; t++) {
                users[t].join();
            }
            assertTrue(failures.toString(), failures.isEmpty());
        } finally {
            server.stop();
        }
    }

    @Test
    public void cacheManagerKeepsEachUsersPage() throws Exception {
        assertEachUserSeesOwnPage("cachemanager", DynaCacheCommandManagerFactory.class);
    }

    @Test
    public void cacheManagerKeepsAPagePerModePrefix() throws Exception {
        PortalClient client = PortalClient.start("cachemanager");
        try {
            greet(client, "Ann");
            // The page saved by greeting is not found under the edit mode's prefix, so edit mode
            // falls back to the welcome page, while view mode still finds Ann's page.
            String page = client.get("/portal?portal.mode=edit");
            assertTrue(page, page.contains("Welcome page"));
            page = client.get("/portal?portal.mode=view");
            assertTrue(page, page.contains("Hello Ann!"));
        } finally {
            client.stop();
        }
    }

    @Test
    public void pluginObjectOfAnotherTypeIsRefused() throws Exception {
        PortalClient client = PortalClient.start("badmanager");
        try {
            String page = client.get("/portal");
            assertEquals(503, client.getStatus());
            assertTrue(page, page.contains(WpsStrutsUtil.getSPFDefaultMessageResources()
                    .getMessage("error.command.manager.invalid")));
        } finally {
            client.stop();
        }
    }

    @Test
    public void commandManagerPluginIsInitialisedAndDestroyed() throws Exception {
        // The event log is static and outlives other tests, so it is cleared first and then holds
        // only this start and stop.
        TestCommandManagerPlugIn.s_events.setLength(0);
        PortalClient.start("mapmanager").stop();
        assertEquals("init TestPortlet.portlet;destroy;",
                TestCommandManagerPlugIn.s_events.toString());
    }
}
