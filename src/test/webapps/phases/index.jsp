<p>name=<%= request.getParameter("name") %> phase=<%= request.getAttribute("spf_ProcessingPhase") %></p>
