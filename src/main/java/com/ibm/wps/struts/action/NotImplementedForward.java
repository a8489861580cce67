package com.ibm.wps.struts.action;

import org.apache.struts.action.ActionForward;

/**
 * Returned by a StrutsAction execute variant that the action does not override, so that the
 * request processor tries the next variant.
 */
public class NotImplementedForward extends ActionForward {
}
