<%@ page contentType="text/html; charset=UTF-8" %>
<p>Welcome page</p>
