<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ include file="/WEB-INF/portletUri.jspf" %>
<h2><bean:message key="input.title"/></h2>
<html:errors/>
<form method="post" action="<%= actionUri(request, response, "/greet.do") %>">
  <label><bean:message key="input.name"/> <input name="name"/></label>
  <input type="submit" value="<bean:message key="input.submit"/>"/>
</form>
