package com.ibm.wps.portlets.struts;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * With UseGroupsForAccess=true the roles of an action are portal group names.
 */
public class GroupAccessTest {

    @Test
    public void roleProtectedActionRunsOnlyForAMemberOfTheGroup() throws Exception {
        PortalClient server = PortalClient.start("groups");
        try {
            PortalClient client = server.newSession();
            String page = client.get("/portal?portal.user=bob&portal.action=spf_strutsAction:"
                    + "/protected.do");
            assertTrue(page, page.contains("Protected page"));
            // alice has a role of that name but is in no group.
            page = client.get("/portal?portal.user=alice&portal.action=spf_strutsAction:"
                    + "/protected.do");
            assertTrue(page, page.contains("Error 400:"));
        } finally {
            server.stop();
        }
    }
}
