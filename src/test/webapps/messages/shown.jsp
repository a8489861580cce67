<p>Shown <%= request.getParameter("from") %></p>
