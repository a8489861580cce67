<p>Variant <%= request.getParameter("variant") %></p>
