package com.ibm.wps.portlets.struts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.wps.portlets.struts.plugins.CommandManagerFactory;
import com.ibm.wps.portlets.struts.plugins.DefaultErrorResponseFormatter;
import com.ibm.wps.portlets.struts.plugins.ViewCommandFactory;
import com.ibm.wps.struts.common.ModuleContext;

import javax.servlet.ServletContext;

import org.junit.Test;

/**
 * The portlet starts in the stand-in portal: init reads the Struts configuration and registers
 * what rendering needs, or refuses a module whose request processor is not the framework's.
 */
public class PortletStartTest {

    @Test
    public void initLoadsModulesAndRegistersManagers() throws Exception {
        PortalClient client = PortalClient.start("basic");
        try {
            ServletContext context = client.getServletContext();
            assertNotNull(context.getAttribute("org.apache.struts.action.MODULE/edit"));
            assertTrue(CommandManagerFactory.getFactory(context)
                    instanceof SessionCommandManagerFactory);
            String[] prefixes = {"", "/edit"};
            for (int i = 0; i < prefixes.length; i++) {
                ModuleContext module = new ModuleContext(context, prefixes[i]);
                assertNotNull(ViewCommandFactory.getFactory(module));
                assertTrue(module.getObject("spf_ErrorResponseFormatter")
                        instanceof DefaultErrorResponseFormatter);
            }
            assertTrue(client.get("/portal").contains("Welcome page"));
            assertEquals(200, client.getStatus());
        } finally {
            client.stop();
        }
    }

    @Test
    public void requestProcessorOfAnotherKindIsRefused() throws Exception {
        PortalClient client = PortalClient.start("badprocessor");
        try {
            String page = client.get("/portal");
            assertEquals(503, client.getStatus());
            assertTrue(page, page.contains(WpsStrutsUtil.getSPFDefaultMessageResources()
                    .getMessage("error.request.processor.notsubclass")));
        } finally {
            client.stop();
        }
    }
}
