<p>Prepared <%= request.getAttribute("prepareRuns") %></p>
