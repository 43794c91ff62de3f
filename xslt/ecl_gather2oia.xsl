<?xml version="1.0" encoding="UTF-8"?>
<!-- Maps the metadata element of a gather record, holding an IMS LOM, to an OAI-PMH metadata element
     holding oai_dc:dc: the reverse of oai2ecl_gather.xsl. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:oai_dc="http://www.openarchives.org/OAI/2.0/oai_dc/" xmlns:dc="http://purl.org/dc/elements/1.1/">
  <xsl:template match="/*">
    <xsl:variable name="lom" select="*[local-name()='lom']"/>
    <xsl:variable name="general" select="$lom/*[local-name()='general']"/>
    <xsl:variable name="technical" select="$lom/*[local-name()='technical']"/>
    <metadata xmlns="http://www.openarchives.org/OAI/2.0/">
      <oai_dc:dc>
        <xsl:for-each select="$general/*[local-name()='title']"><dc:title><xsl:value-of select="normalize-space(.)"/></dc:title></xsl:for-each>
        <xsl:for-each select="$general/*[local-name()='keyword']"><dc:subject><xsl:value-of select="normalize-space(.)"/></dc:subject></xsl:for-each>
        <xsl:for-each select="$general/*[local-name()='description']"><dc:description><xsl:value-of select="normalize-space(.)"/></dc:description></xsl:for-each>
        <xsl:for-each select="$general/*[local-name()='language']"><dc:language><xsl:value-of select="normalize-space(.)"/></dc:language></xsl:for-each>
        <xsl:for-each select="$technical/*[local-name()='format']"><dc:format><xsl:value-of select="normalize-space(.)"/></dc:format></xsl:for-each>
        <xsl:for-each select="$technical/*[local-name()='location']"><dc:identifier><xsl:value-of select="normalize-space(.)"/></dc:identifier></xsl:for-each>
        <xsl:for-each select="$lom/*[local-name()='rights']/*[local-name()='description']"><dc:rights><xsl:value-of select="normalize-space(.)"/></dc:rights></xsl:for-each>
      </oai_dc:dc>
    </metadata>
  </xsl:template>
</xsl:stylesheet>
