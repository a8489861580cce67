/*
 * Starts a portal for the "views" application once for the class and stops it at the end. Each
 * test sends the portlet to a Struts path through run in a new session, then checks for markers in
 * the rendered page. The server is shared, so the scheme test puts its change back in a finally
 * block.
 */
package com.ibm.wps.portlets.struts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The views an action can lead to: static pages (with the home button), fetched pages, XML
 * transformed by a stylesheet, Tiles definitions and the string view of a command factory.
 */
public class ViewsTest {

    private static PortalClient s_server;

    @BeforeClass
    public static void start() throws Exception {
        s_server = PortalClient.start("views");
    }

    @AfterClass
    public static void stop() throws Exception {
        s_server.stop();
    }

    /** The page after the portlet ran the Struts path (followed by more URL parameters). */
    private static String run(PortalClient client, String path) throws Exception {
        // The slash before the path is sent as %2F, so run(client, "static.do") asks for
        // spf_strutsAction:/static.do. Anything after the path, such as "&portal.markup=wml",
        // becomes one more URL parameter.
        return client.get("/portal?portal.action=spf_strutsAction:%2F" + path);
    }

    @Test
    public void staticPageCarriesTheHomeButtonThatLeadsHome() throws Exception {
        PortalClient client = s_server.newSession();
        String page = run(client, "static.do");
        assertTrue(page, page.contains("Static page"));
        assertTrue(page, page.contains("value=\"home\""));
        // A plain second request in the same session must show the static page again, so the
        // portlet keeps its last view instead of going back home.
        String again = client.get("/portal");
        assertTrue(again, again.contains("Static page") && again.contains("value=\"home\""));
        // Posting no fields to the home button's spf_strutsAction link must lead to the welcome
        // page.
        String welcome = client.post(PortalClient.link(page, "spf_strutsAction"), new String[0]);
        assertTrue(welcome, welcome.contains("Welcome page"));
    }

    @Test
    public void homeButtonKeepsTheSchemeOfTheRequest() throws Exception {
        // This setting applies to the whole server; finally resets it so later tests see http even
        // when the assertion fails.
        s_server.setScheme("https");
        try {
            String page = run(s_server.newSession(), "static.do");
            assertTrue(page, PortalClient.link(page, "spf_strutsAction").startsWith("https://"));
        } finally {
            s_server.setScheme("http");
        }
    }

    @Test
    public void homeButtonOnlyForHtmlClients() throws Exception {
        // With WML markup the page still renders but must contain no form, so the home button is
        // left out.
        String page = run(s_server.newSession(), "static.do&portal.markup=wml");
        assertTrue(page, page.contains("Static page"));
        assertFalse(page, page.contains("<form"));
    }

    @Test
    public void missingStaticPageShowsError400() throws Exception {
        String page = run(s_server.newSession(), "missing.do");
        // The error page must name the missing path /missing.html as well as the 400 status.
        assertTrue(page, page.contains("Error 400") && page.contains("/missing.html"));
    }

    @Test
    public void httpUrlIsFetched() throws Exception {
        String page = run(s_server.newSession(), "fetch.do");
        assertTrue(page, page.contains("Fetched page"));
    }

    @Test
    public void xmlIsTransformedByTheStylesheet() throws Exception {
        String page = run(s_server.newSession(), "xml.do");
        assertTrue(page, page.contains("<h2 class=\"xml\">XML content</h2>"));
        assertTrue(page, page.contains("Back home"));
    }

    @Test
    public void xmlUnderWebInfIsReadDirectly() throws Exception {
        // Servlet containers do not serve files under WEB-INF by URL, so this XML has to be read
        // from the application directly.
        String page = run(s_server.newSession(), "xmlWebInf.do");
        assertTrue(page, page.contains("<h2 class=\"xml\">Protected XML content</h2>"));
    }

    @Test
    public void tilesDefinitionRendersItsLayout() throws Exception {
        String page = run(s_server.newSession(), "tiles.do");
        assertTrue(page, page.contains("<h1>Tiles title</h1>"));
        // Text placed by TestTilesController, showing that the controller ran for the definition.
        assertTrue(page, page.contains("Controller ran"));
        assertTrue(page, page.contains("Tiles body"));
    }

    @Test
    public void unknownTilesDefinitionIncludesThePagePlainly() throws Exception {
        // TestTilesAction names a definition that does not exist; the body page must still appear.
        String page = run(s_server.newSession(), "unknownTiles.do");
        assertTrue(page, page.contains("Tiles body"));
    }

    @Test
    public void factoryStringCommandShowsItsText() throws Exception {
        // The text must come from the factory's string view rather than from a page file.
        String page = run(s_server.newSession(), "string.do");
        assertTrue(page, page.contains("Plain text view"));
    }
}
