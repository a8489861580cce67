<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ include file="/WEB-INF/portletUri.jspf" %>
<h2><bean:message key="welcome.title"/></h2>
<p><bean:message key="welcome.text"/></p>
<p><a href="<%= actionUri(request, response, "/input.jsp") %>"><bean:message key="welcome.greet"/></a></p>
