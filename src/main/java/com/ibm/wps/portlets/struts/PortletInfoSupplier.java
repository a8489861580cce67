package com.ibm.wps.portlets.struts;

import org.apache.jetspeed.portlet.PortletContext;

/**
 * Supplies the portlet context to Struts code that holds only the action servlet.
 */
public interface PortletInfoSupplier {

    PortletContext getPortletContext();
}
