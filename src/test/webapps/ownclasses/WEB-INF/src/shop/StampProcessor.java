package shop;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Test request processor of the web application's own classes: stamps each request it runs. */
public class StampProcessor extends com.ibm.wps.portlets.struts.WpsRequestProcessor {

    protected boolean processPreprocess(HttpServletRequest request, HttpServletResponse response) {
        request.setAttribute("stamp", getClass().getName());
        return super.processPreprocess(request, response);
    }
}
