package com.ibm.wps.portlets.struts;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * An action mapping that carries a command: the request processor executes it whenever the
 * mapping is looked up, before the action is performed. Subclasses set up the request for the
 * view their action leads to.
 */
public class WpsStrutsCommandActionMapping extends ActionMapping {

    public WpsStrutsCommandActionMapping() {
        super();
    }

    /**
     * Executes the mapping's command; this mapping has none.
     */
    public void execute(HttpServletRequest request) {
    }
}
