<p>Namescope welcome</p>
