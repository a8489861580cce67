/*
 * Builds one global message from the form's name and saves it in the request, then returns the
 * mapping's "success" forward.
 */
package example;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Greets the name of the form.
 */
public class GreetingAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        ActionMessages messages = new ActionMessages();
        // The cast assumes the mapping's form bean is a GreetingForm, and the name fills
        // placeholder {0} of the "greeting.saved" message.
        messages.add(ActionMessages.GLOBAL_MESSAGE,
                new ActionMessage("greeting.saved", ((GreetingForm) form).getName()));
        saveMessages(request, messages);
        return mapping.findForward("success");
    }
}
