package example;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Leads to a page given by its http URL, here a page of this same server.
 */
public class FetchAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        return new ActionForward("http://" + request.getServerName() + ":" + request.getServerPort()
                + request.getContextPath() + "/remote.html");
    }
}
