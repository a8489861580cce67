package com.ibm.wps.portlets.struts;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/** Test action: asks for a Tiles view of a definition that does not exist. */
public class TestTilesAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        request.setAttribute("spf_TilesDefinition", "no.such.definition");
        return mapping.findForward("success");
    }
}
