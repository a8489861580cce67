/*
 * Checks that each portlet mode renders the module its search path picks and that each keeps its
 * own saved page across mode changes. The first three tests go through one shared server, each in
 * a new session. The last test builds a ClientPathDispenser directly with a fixed client and a
 * mode mapping. It then checks the order of the module prefixes it yields.
 */
package com.ibm.wps.portlets.struts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.wps.struts.base.BaseImplUtil;
import com.ibm.wps.struts.base.ClientPathDispenser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.jetspeed.portlet.Client;
import org.apache.jetspeed.portlet.Portlet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Portlet modes: each mode renders the module the search path chooses and keeps its own page.
 */
public class ModeTest {

    /**
     * Started before the first test and stopped after the last one.
     */
    private static PortalClient s_server;

    @BeforeClass
    public static void start() throws Exception {
        s_server = PortalClient.start("modes");
    }

    @AfterClass
    public static void stop() throws Exception {
        s_server.stop();
    }

    /** Runs the action of the path in the portlet's current mode. */
    static String action(PortalClient client, String path) throws Exception {
        // The query has no mode, so the action runs in whatever mode the session last switched to;
        // ModeOptionsTest uses this helper too.
        return client.get("/portal?portal.action=spf_strutsAction:" + path);
    }

    @Test
    public void eachModeRendersItsModulesWelcomePage() throws Exception {
        PortalClient client = s_server.newSession();
        assertTrue(client.get("/portal").contains("Html view welcome"));
        assertTrue(client.get("/portal?portal.mode=edit").contains("Edit welcome"));
        // No module is named for help, so the default module's welcome page shows.
        assertTrue(client.get("/portal?portal.mode=help").contains("Default welcome"));
    }

    @Test
    public void viewPageIsBackAfterAVisitToEditMode() throws Exception {
        PortalClient client = s_server.newSession();
        assertTrue(action(client, "/keep.do").contains("Kept page"));
        assertTrue(client.get("/portal?portal.mode=edit").contains("Edit welcome"));
        // Back in view mode the page kept before the visit to edit shows again, so edit mode did
        // not replace it.
        assertTrue(client.get("/portal?portal.mode=view").contains("Kept page"));
    }

    @Test
    public void pageFlaggedRemoveOnModeChangeIsDroppedOnlyOnAModeChange() throws Exception {
        PortalClient client = s_server.newSession();
        assertTrue(action(client, "/drop.do").contains("Dropped page"));
        // A render with no mode change keeps the flagged page.
        assertTrue(client.get("/portal").contains("Dropped page"));
        client.get("/portal?portal.mode=edit");
        String page = client.get("/portal?portal.mode=view");
        // After edit and back to view the flagged page is gone and the module's welcome page takes
        // its place.
        assertFalse(page, page.contains("Dropped page"));
        assertTrue(page, page.contains("Html view welcome"));
    }

    @Test
    public void candidatePrefixesComeMostSpecificFirst() {
        // Only the markup name "html" shows up in the expected prefixes; the other values of this
        // client are unused by this search path.
        Client client = new Client() {
            public String getManufacturer() {
                return "acme";
            }

            public String getMarkupName() {
                return "html";
            }

            public String getMimeType() {
                return "text/html";
            }

            public String getModel() {
                return "m1";
            }

            public String getVersion() {
                return "4";
            }
        };
        // Edit mode maps to "editor", so the mode's segment is /editor.
        HashMap modeMappings = new HashMap();
        modeMappings.put(Portlet.Mode.EDIT, "editor");
        // "unknown" sits between two known keys; the expected result has no segment for it, so it
        // adds nothing.
        ArrayList searchPath = BaseImplUtil.parseSearchPath("markupName, unknown, portletMode");
        ClientPathDispenser dispenser =
                new ClientPathDispenser(searchPath, Portlet.Mode.EDIT, null, client, modeMappings);
        List paths = new ArrayList();
        // Drains the dispenser, keeping the order in which it hands out prefixes.
        while (dispenser.hasNext()) {
            paths.add(dispenser.next());
        }
        // Both known keys together come first, then each alone in search path order: /html/editor,
        // /html, /editor.
        assertEquals("[/html/editor, /html, /editor]", paths.toString());
    }
}
