<p>Html page</p>
