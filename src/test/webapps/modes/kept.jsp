<p>Kept page</p>
