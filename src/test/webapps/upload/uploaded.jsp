<p>Uploaded <%= request.getParameter("result") %></p>
