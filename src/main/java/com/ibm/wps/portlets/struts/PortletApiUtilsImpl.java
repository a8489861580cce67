package com.ibm.wps.portlets.struts;

import com.ibm.portal.struts.common.PortletApiUtils;

/**
 * The portlet API helper object the portlet hands to Struts code at init.
 */
public class PortletApiUtilsImpl extends PortletApiUtils {
}
