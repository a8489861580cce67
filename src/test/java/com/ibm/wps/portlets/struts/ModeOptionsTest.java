/*
 * Checks the mode options of one test application by rendering it in several modes. The edit mode
 * has a label that changes which module is looked for. Saved pages are kept per module, and
 * includes are looked up under the markup folder. ModeTest.action runs an action in the session's
 * current mode.
 */
package com.ibm.wps.portlets.struts;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The mode options: a mode label, saved pages per module and the include search path.
 */
public class ModeOptionsTest {

    private static PortalClient s_server;

    @BeforeClass
    public static void start() throws Exception {
        s_server = PortalClient.start("modeoptions");
    }

    @AfterClass
    public static void stop() throws Exception {
        s_server.stop();
    }

    @Test
    public void modeLabelRenamesTheModuleLookedFor() throws Exception {
        // "Editor welcome" comes from the module that the edit mode's label names, not from a
        // module named after the mode.
        assertTrue(s_server.newSession().get("/portal?portal.mode=edit").contains("Editor welcome"));
    }

    @Test
    public void savedPagesAreKeptPerModule() throws Exception {
        PortalClient client = s_server.newSession();
        client.get("/portal?portal.mode=help");
        // Runs in help mode, because the get above switched the session there.
        assertTrue(ModeTest.action(client, "/keep.do").contains("Kept page"));
        // Edit mode has its own module, so the page kept in help mode's module does not show here.
        assertTrue(client.get("/portal?portal.mode=edit").contains("Editor welcome"));
        // Configure mode has the default module too, so it shows the same page.
        assertTrue(client.get("/portal?portal.mode=configure").contains("Kept page"));
    }

    @Test
    public void includeIsFoundUnderTheMarkupFolderOrReportedMissing() throws Exception {
        PortalClient client = s_server.newSession();
        assertTrue(ModeTest.action(client, "/page.jsp").contains("Html page"));
        String page = ModeTest.action(client, "/missing.jsp");
        // The expected text is read from the framework's default message resources, so the test
        // does not depend on the wording.
        assertTrue(page, page.contains(WpsStrutsUtil.getSPFDefaultMessageResources()
                .getMessage("error.executing.command")));
    }
}
