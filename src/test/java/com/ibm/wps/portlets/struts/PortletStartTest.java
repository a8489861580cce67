/*
 * Checks portlet start-up with three kinds of test web application. A correct one must load its
 * modules and register the command manager factory, view command factories and error formatters.
 * One with a foreign or unknown request processor must answer every render with 503 and the
 * framework's message. The last test builds an application whose portlet and processor classes
 * exist only in its own WEB-INF/classes. It then checks that they are loaded and serve an action.
 * Each test starts and stops its own server.
 */
package com.ibm.wps.portlets.struts;

import static com.ibm.wps.portlets.struts.PortalClient.assertShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.wps.portlets.struts.plugins.CommandManagerFactory;
import com.ibm.wps.portlets.struts.plugins.DefaultErrorResponseFormatter;
import com.ibm.wps.portlets.struts.plugins.ViewCommandFactory;
import com.ibm.wps.struts.common.ModuleContext;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.ServletContext;
import javax.tools.ToolProvider;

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
            // Struts keeps each module's configuration under this key plus the prefix, so it is
            // present only if the /edit module loaded.
            assertNotNull(context.getAttribute("org.apache.struts.action.MODULE/edit"));
            assertTrue(CommandManagerFactory.getFactory(context)
                    instanceof SessionCommandManagerFactory);
            // The default module has the empty prefix; each module must get its own view command
            // factory and error formatter.
            String[] prefixes = {"", "/edit"};
            for (int i = 0; i < prefixes.length; i++) {
                ModuleContext module = new ModuleContext(context, prefixes[i]);
                assertNotNull(ViewCommandFactory.getFactory(module));
                // No formatter is configured, so the default one is expected under this key.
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
    public void requestProcessorOfAnotherKindOrUnknownIsRefused() throws Exception {
        // The same refusal is expected whether the processor is of another class or cannot be
        // found.
        String[] webapps = {"badprocessor", "unknownprocessor"};
        for (int i = 0; i < webapps.length; i++) {
            PortalClient client = PortalClient.start(webapps[i]);
            try {
                String page = client.get("/portal");
                // Init fails, so the portlet answers every render with 503 instead of a page.
                assertEquals(503, client.getStatus());
                assertTrue(page, page.contains(WpsStrutsUtil.getSPFDefaultMessageResources()
                        .getMessage("error.request.processor.notsubclass")));
            } finally {
                client.stop();
            }
        }
    }

    @Test
    public void portletAndProcessorOfTheWebApplicationsOwnClassesServe() throws Exception {
        String source = "src/test/webapps/ownclasses/";
        File app = Files.createTempDirectory("ownclasses").toFile();
        // Only these files are copied; the application's classes come from the compile step below.
        String[] files = {"WEB-INF/web.xml", "WEB-INF/struts-config.xml", "stamp.jsp"};
        File classes = new File(app, "WEB-INF/classes");
        classes.mkdirs();
        for (int i = 0; i < files.length; i++) {
            Files.copy(new File(source + files[i]).toPath(), new File(app, files[i]).toPath());
        }
        // Compiled into WEB-INF/classes alone, out of the reach of the launcher's class path.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-cp", System.getProperty("java.class.path"),
                "-d", classes.getPath(),
                source + "WEB-INF/src/shop/StampPortlet.java",
                source + "WEB-INF/src/shop/StampProcessor.java"));
        // The temporary folder is served as the web application, so its WEB-INF/classes holds the
        // only copy of both classes.
        PortalClient client = PortalClient.startFolder(app.getPath());
        try {
            String page = client.get("/portal?portal.action=spf_strutsAction:/stamp.do");
            assertEquals(200, client.getStatus());
            // The text names the processor class, so the application's own processor handled the
            // action.
            assertShows(page, "stamped by shop.StampProcessor");
        } finally {
            client.stop();
        }
    }
}
