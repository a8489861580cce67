<%@ page import="com.ibm.wps.portlets.struts.WpsStrutsUtil" %>
<% WpsStrutsUtil.includeTile("/hello.do", pageContext); %>
<% try { WpsStrutsUtil.includeTile("/nosuch.do", pageContext); } catch (ServletException ex) { out.print("refused: " + ex.getMessage()); } %>
