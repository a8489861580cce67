/*
 * A test action that forwards to /dropped.jsp with the flag that drops the saved page when the
 * portlet's mode changes. ModeTest relies on this action.
 */
package com.ibm.wps.portlets.struts;

import com.ibm.wps.struts.action.StrutsActionForward;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/** Test action: its page is dropped when the mode changes. */
public class TestDropAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        // The true argument is the flag ModeTest checks: the page stays on plain renders and is
        // gone after a switch to edit and back.
        return new StrutsActionForward("/dropped.jsp", true);
    }
}
