package com.ibm.wps.portlets.struts;

import java.io.IOException;

import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;

/** Test portlet: its edit mode runs the action /hello.do before it renders. */
public class TestSubPortlet extends WpsStrutsPortlet {

    public void doEdit(PortletRequest request, PortletResponse response)
            throws PortletException, IOException {
        processAction(request, "/hello.do");
        super.doEdit(request, response);
    }
}
