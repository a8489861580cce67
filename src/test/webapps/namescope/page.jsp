<%@ page import="com.ibm.wps.portlets.struts.WpsStrutsUtil" %>
<p>Page <%= request.getParameter("name") %>
stripped=<%= WpsStrutsUtil.removeNamescopeFromName(request, "PC_Ns" + request.getParameter("name") + "_field") %>
plain=<%= WpsStrutsUtil.removeNamescopeFromName(request, "field") %>
namescope=<%= WpsStrutsUtil.getNamescope(WpsStrutsUtil.getPortletRequest(request), WpsStrutsUtil.getPortletResponse(response, request)) %></p>
