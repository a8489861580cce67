/*
 * Stand-in for the portal server's transcoding filter (see README, "stubs").
 */
package com.ibm.wps.portlet.filters;

/**
 * Decides whether the transcoding filter may run for a portlet.
 */
public interface ITranscodingFilterEnabler {

    /**
     * Whether the filter may run.
     */
    boolean isEnabled();
}
