<p>Html view welcome</p>
