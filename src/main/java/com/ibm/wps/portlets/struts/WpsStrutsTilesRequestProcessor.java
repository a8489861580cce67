package com.ibm.wps.portlets.struts;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.config.PlugInConfig;
import org.apache.struts.tiles.ComponentDefinition;
import org.apache.struts.tiles.DefinitionsFactory;
import org.apache.struts.tiles.DefinitionsFactoryConfig;
import org.apache.struts.tiles.TilesUtil;

/**
 * The request processor of a module whose forwards name Tiles definitions. It reads the
 * module's definitions from the files that a plug-in of the module names in its
 * "definitions-config" property (the other properties of Struts' TilesPlugin apply as well):
 * <pre>
 *  &lt;controller processorClass="com.ibm.wps.portlets.struts.WpsStrutsTilesRequestProcessor"/&gt;
 *  &lt;plug-in className="com.ibm.wps.portlets.struts.plugins.PluginConfig"&gt;
 *    &lt;set-property property="definitions-config" value="/WEB-INF/tiles-defs.xml"/&gt;
 *  &lt;/plug-in&gt;
 * </pre>
 * A forward whose path names a definition goes to the definition's page, with the name in the
 * request attribute "spf_TilesDefinition", so that the view becomes a Tiles view command.
 */
public class WpsStrutsTilesRequestProcessor extends WpsRequestProcessor {

    private DefinitionsFactory m_definitionsFactory = null;

    /**
     * Initializes the processor and reads the module's Tiles definitions.
     */
    public void init(ActionServlet servlet, ModuleConfig config) throws ServletException {
        super.init(servlet, config);
        PlugInConfig[] plugIns = config.findPlugInConfigs();
        for (int i = 0; i < plugIns.length; i++) {
            Map properties = plugIns[i].getProperties();
            if (properties.get(DefinitionsFactoryConfig.DEFINITIONS_CONFIG_PARAMETER_NAME) != null) {
                try {
                    DefinitionsFactoryConfig factoryConfig = new DefinitionsFactoryConfig();
                    factoryConfig.populate(properties);
                    m_definitionsFactory = TilesUtil.createDefinitionsFactory(
                            servlet.getServletContext(), factoryConfig);
                } catch (Exception ex) {
                    log.error("Tiles definitions of module \"" + config.getPrefix()
                            + "\" cannot be read", ex);
                    throw new UnavailableException(ex.toString());
                }
            }
        }
    }

    /**
     * The module's Tiles definitions, or null when it has none.
     */
    public DefinitionsFactory getDefinitionsFactory() {
        return m_definitionsFactory;
    }

    /**
     * Forwards to the page of the definition that the URI names, recording the definition's
     * name for the view command; any other URI is forwarded as it is.
     */
    protected void doForward(String uri, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        ComponentDefinition definition = null;
        if (m_definitionsFactory != null) {
            try {
                definition = m_definitionsFactory.getDefinition(uri, request, getServletContext());
            } catch (Exception ex) {
                throw new ServletException(ex);
            }
        }
        if (definition != null) {
            if (log.isDebugEnabled()) {
                log.debug(" forward to Tiles definition " + uri + ", page " + definition.getPath());
            }
            request.setAttribute("spf_TilesDefinition", uri);
            uri = definition.getPath();
        }
        super.doForward(uri, request, response);
    }
}
