package com.ibm.wps.portlets.struts;

import org.apache.jetspeed.portlet.PortletMessage;

/**
 * A portlet message, implemented by the sending portlet, that names the Struts action or global
 * forward the receiving portlet runs.
 */
public interface IStrutsPortletMessage extends PortletMessage {

    /**
     * The object given to the action as request attribute spf_MessageAttribute, or null.
     */
    Object getAttribute();

    /**
     * The concrete portlet that is to act on the message, or null for every portlet.
     */
    String getConcretePortletName();

    /**
     * The action path to run, or null to run the forward.
     */
    String getStrutsAction();

    /**
     * The name of the global forward whose action runs when no action is named.
     */
    String getStrutsForward();
}
