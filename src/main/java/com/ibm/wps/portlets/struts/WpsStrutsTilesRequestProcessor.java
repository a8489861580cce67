package com.ibm.wps.portlets.struts;

import org.apache.struts.tiles.DefinitionsFactory;

/**
 * The request processor of a module whose forwards name Tiles definitions.
 */
public class WpsStrutsTilesRequestProcessor extends WpsRequestProcessor {

    private DefinitionsFactory m_definitionsFactory = null;

    /**
     * The module's Tiles definitions, or null when it has none.
     */
    public DefinitionsFactory getDefinitionsFactory() {
        return m_definitionsFactory;
    }
}
