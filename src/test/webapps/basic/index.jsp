<%@ page contentType="text/html; charset=UTF-8" import="org.apache.jetspeed.portlet.*,com.ibm.wps.portlets.struts.WpsStrutsUtil,com.ibm.wps.struts.base.*" %>
<% PortletURI uri = WpsStrutsUtil.getPortletResponse(response, request).createURI();
   SimpleActionUtil.addSimplePortletAction(uri, "spf_ActionListener");
   uri.addParameter("spf_strutsAction", BaseImplUtil.encode("/input.jsp", WpsStrutsUtil.getPortletRequest(request))); %>
<p>Welcome page</p>
<a href="<%= uri %>">toInput</a>
