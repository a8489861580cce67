<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ include file="/WEB-INF/portletUri.jspf" %>
<h2><bean:message key="welcome.title"/></h2>
<p><bean:message key="welcome.text"/></p>
<p><a href="<%= actionUri(request, response, "/input.jsp") %>"><bean:message key="welcome.greet"/></a></p>
<h3><bean:message key="views.title"/></h3>
<ul>
  <li><a href="<%= actionUri(request, response, "/static.do") %>"><bean:message key="views.static"/></a></li>
  <li><a href="<%= actionUri(request, response, "/fetch.do") %>"><bean:message key="views.fetch"/></a></li>
  <li><a href="<%= actionUri(request, response, "/xml.do") %>"><bean:message key="views.xml"/></a></li>
  <li><a href="<%= actionUri(request, response, "/tiles.do") %>"><bean:message key="views.tiles"/></a></li>
  <li><a href="<%= actionUri(request, response, "/text.do") %>"><bean:message key="views.text"/></a></li>
  <li><a href="<%= actionUri(request, response, "/missing.do") %>"><bean:message key="views.missing"/></a></li>
</ul>
