<p>stamped by <%= request.getAttribute("stamp") %></p>
