<p>Tiles body</p>
