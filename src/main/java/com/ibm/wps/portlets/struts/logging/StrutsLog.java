package com.ibm.wps.portlets.struts.logging;

/**
 * Holds the switch that makes the framework's trace output name the calling class and method.
 * The DetermineStrutsCallerInfo init parameter turns it on.
 */
public class StrutsLog {

    /**
     * Static, so one setting holds for every logger in the web application.
     */
    private static boolean s_determineCallerInfo = false;

    /**
     * Sets whether trace output names its caller.
     */
    public static void setDetermineCallerInfo(boolean determineCallerInfo) {
        s_determineCallerInfo = determineCallerInfo;
    }

    /**
     * Whether trace output names its caller.
     */
    public static boolean getDetermineCallerInfo() {
        return s_determineCallerInfo;
    }
}
