<%@ page import="com.ibm.wps.portlets.struts.WpsStrutsUtil" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<p><bean:message key="greeting"/></p>
<% WpsStrutsUtil.includeTile("/part.jsp", pageContext); %>
<% WpsStrutsUtil.includeTile("/hello.do", pageContext); %>
<p>versions <%= WpsStrutsUtil.getStrutsVersion() %> <%= WpsStrutsUtil.getStrutsPortletFrameworkVersion() %></p>
