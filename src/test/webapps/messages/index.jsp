<p>Messages welcome</p>
