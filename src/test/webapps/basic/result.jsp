<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<p>Result page: Hello <bean:write name="nameForm" property="name"/>!</p>
<html:messages id="m" message="true"><p class="message"><bean:write name="m"/></p></html:messages>
