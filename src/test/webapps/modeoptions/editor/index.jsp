<p>Editor welcome</p>
