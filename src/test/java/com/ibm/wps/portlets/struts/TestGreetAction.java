/*
 * Puts one global message with the key "greeted" into the request and returns the mapping's
 * "success" forward; the form is never read.
 */
package com.ibm.wps.portlets.struts;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/** Test action: greets the form's name and leaves a message. */
public class TestGreetAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        ActionMessages messages = new ActionMessages();
        messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("greeted"));
        // Struts message tags look for request messages under Globals.MESSAGE_KEY, so the view can
        // render the greeting.
        request.setAttribute(Globals.MESSAGE_KEY, messages);
        // This is null if the mapping defines no "success" forward.
        return mapping.findForward("success");
    }
}
