package com.ibm.wps.portlets.struts;

/**
 * Thrown when the transcoding filter a view needs is not set up for the portlet.
 */
public class TranscodingNotConfiguredException extends WpsStrutsException {

    public TranscodingNotConfiguredException() {
        super("The transcoding filter is not configured");
    }
}
