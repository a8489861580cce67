<p>Part page</p>
