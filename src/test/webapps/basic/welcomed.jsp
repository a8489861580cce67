<p>Welcomed by an action</p>
