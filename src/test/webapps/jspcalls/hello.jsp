<p>Hello from the action</p>
