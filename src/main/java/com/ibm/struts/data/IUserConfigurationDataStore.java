package com.ibm.struts.data;

/**
 * Stores a user's configuration data. The portlet registers its store as a servlet context
 * attribute under KEY.
 */
public interface IUserConfigurationDataStore {

    /** The servlet context attribute that holds the store. */
    public static final String KEY = "com.ibm.struts.data.IUserConfigurationDataStore";
}
