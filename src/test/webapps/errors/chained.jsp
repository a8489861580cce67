<p>Chained <%= request.getParameter("count") %></p>
