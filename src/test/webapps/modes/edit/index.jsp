<p>Edit welcome</p>
