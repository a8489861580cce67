package com.ibm.wps.portlets.struts;

/**
 * Thrown when a chain of actions forwarding to actions runs past max.action.chaining.
 */
public class MaxChainingExceededException extends WpsStrutsException {

    public MaxChainingExceededException() {
        super("The maximum number of chained actions was exceeded");
    }
}
