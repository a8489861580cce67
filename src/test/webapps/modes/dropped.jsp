<p>Dropped page</p>
