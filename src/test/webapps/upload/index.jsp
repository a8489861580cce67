<%@ page import="org.apache.jetspeed.portlet.*,com.ibm.wps.portlets.struts.WpsStrutsUtil,com.ibm.wps.struts.base.*" %>
<% PortletURI uri = WpsStrutsUtil.getPortletResponse(response, request).createURI();
   SimpleActionUtil.addSimplePortletAction(uri, "spf_ActionListener");
   uri.addParameter("spf_strutsAction", "/upload.do"); %>
<form method="post" enctype="multipart/form-data" action="<%= uri %>"></form>
