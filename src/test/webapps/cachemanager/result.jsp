<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<p>Hello <bean:write name="nameForm" property="name"/>!</p>
