<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ include file="/WEB-INF/portletUri.jspf" %>
<html:messages id="message" message="true"><p><bean:write name="message"/></p></html:messages>
<p><bean:message key="result.hello"/> <bean:write name="greetingForm" property="name"/>!</p>
<p><a href="<%= actionUri(request, response, "/input.jsp") %>"><bean:message key="result.again"/></a></p>
