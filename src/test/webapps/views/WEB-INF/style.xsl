<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:param name="homeButtonURI"/>
  <xsl:param name="homeButtonText"/>
  <xsl:template match="/greeting">
    <h2 class="xml"><xsl:value-of select="."/></h2>
    <a href="{$homeButtonURI}"><xsl:value-of select="$homeButtonText"/></a>
  </xsl:template>
</xsl:stylesheet>
