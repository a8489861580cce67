<p>Protected page</p>
