<%@ page import="com.ibm.wps.portlets.struts.WpsStrutsUtil" %>
forwarded: <% out.flush(); WpsStrutsUtil.forward("/part.jsp", request, response); %>
saved: <% out.flush(); WpsStrutsUtil.executeSavedCommand(pageContext, WpsStrutsUtil.getWpsActionServlet(WpsStrutsUtil.getPortletRequest(request))); %>
