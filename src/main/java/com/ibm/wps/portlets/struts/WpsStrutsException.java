package com.ibm.wps.portlets.struts;

/**
 * A failure of the framework. Unhandled, it is answered with a 500 error response.
 */
public class WpsStrutsException extends Exception {

    public WpsStrutsException() {
        super();
    }

    public WpsStrutsException(String message) {
        super(message);
    }
}
