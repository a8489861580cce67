/*
 * Action marked with IStrutsPrepareRender that raises a counter in the request on each run and
 * forwards to /prepared.jsp, so a view can show how often it ran within one request.
 */
package com.ibm.wps.portlets.struts;

import com.ibm.portal.struts.action.IStrutsPrepareRender;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/** Test action that prepares its render; it counts its runs in the request. */
public class TestPrepareAction extends Action implements IStrutsPrepareRender {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        // When the attribute is absent the counter starts at 1; a second run in the same request
        // reads 1 and stores 2. A new request starts again at 1.
        Integer runs = (Integer) request.getAttribute("prepareRuns");
        request.setAttribute("prepareRuns", new Integer(runs == null ? 1 : runs.intValue() + 1));
        return new ActionForward("/prepared.jsp");
    }
}
