<p>Errors welcome</p>
