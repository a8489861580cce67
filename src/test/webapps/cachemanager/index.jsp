<p>Welcome page</p>
