/*
 * Stand-in for the portal server's portlet API (see README, "stubs"): only the members the
 * framework calls, so the framework builds and runs without a portal.
 */
package org.apache.jetspeed.portlet;

/** The signed-in user. */
public interface User {
    String getID();
    /** The names of the groups the user belongs to. */
    String[] getGroupNames();
}
