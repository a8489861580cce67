/*
 * Stand-in for the portal server's transcoding filter (see README, "stubs").
 */
package com.ibm.wps.portlet.filters;

/**
 * Lets the transcoding filter run for every portlet.
 */
public class DefaultTranscodingFilterEnabler implements ITranscodingFilterEnabler {

    public boolean isEnabled() {
        return true;
    }
}
