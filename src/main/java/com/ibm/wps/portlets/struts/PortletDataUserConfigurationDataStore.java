package com.ibm.wps.portlets.struts;

import com.ibm.struts.data.IUserConfigurationDataStore;

/**
 * The user configuration data store the portlet registers in its servlet context.
 */
public class PortletDataUserConfigurationDataStore implements IUserConfigurationDataStore {
}
