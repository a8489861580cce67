<p>Default welcome</p>
