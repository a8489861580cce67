<%@ page contentType="text/html; charset=UTF-8" import="org.apache.jetspeed.portlet.*,com.ibm.wps.portlets.struts.WpsStrutsUtil,com.ibm.wps.struts.base.*" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<% PortletURI uri = WpsStrutsUtil.getPortletResponse(response, request).createURI();
   SimpleActionUtil.addSimplePortletAction(uri, "spf_ActionListener");
   uri.addParameter("spf_strutsAction", BaseImplUtil.encode("/greet.do", WpsStrutsUtil.getPortletRequest(request))); %>
<p>Input page</p>
<html:errors/>
<form method="post" action="<%= uri %>"><input name="name"/><input type="submit"/></form>
