package com.ibm.wps.portlets.struts;

import static com.ibm.wps.portlets.struts.PortalClient.assertShows;

import org.junit.Test;

/**
 * Two portlets of one web application, namescoped by the portal, keep their Struts
 * configuration, context attributes and saved pages apart.
 */
public class NamescopeTest {


    @Test
    public void twoPortletsKeepTheirConfigurationAndSavedPagesApart() throws Exception {
        PortalClient server = PortalClient.start("namescope");
        try {
            PortalClient client = server.newSession();
            // Each portlet finds only its own action, through its namescoped servlet context.
            assertShows(client.get("/a?portal.action=spf_strutsAction:/a.do"), "Page A");
            assertShows(client.get("/b?portal.action=spf_strutsAction:/b.do"), "Page B");
            assertShows(client.get("/a"), "Page A");
            assertShows(client.get("/b?portal.action=spf_strutsAction:/a.do"),
                    "Error 404:");
            // The namescope is found, and a name without it is left as it is.
            assertShows(client.get("/a"), "stripped=field\nplain=field\nnamescope=PC_NsA_");
        } finally {
            server.stop();
        }
    }
}
