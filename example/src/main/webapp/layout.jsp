<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<h2><tiles:getAsString name="title"/></h2>
<tiles:insert attribute="body"/>
