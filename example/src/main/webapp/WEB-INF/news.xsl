<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:param name="homeButtonURI"/>
  <xsl:param name="homeButtonText"/>
  <xsl:template match="/news">
    <h2>News</h2>
    <ul><xsl:for-each select="item"><li><xsl:value-of select="."/></li></xsl:for-each></ul>
    <p><a href="{$homeButtonURI}"><xsl:value-of select="$homeButtonText"/></a></p>
  </xsl:template>
</xsl:stylesheet>
