<p>Handler page</p>
