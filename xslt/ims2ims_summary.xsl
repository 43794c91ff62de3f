<?xml version="1.0" encoding="UTF-8"?>
<!-- Maps an IMS LOM (imsmd_v1p2 namespace or none) to the summary LOM of the search summary
     template: lom/general/title, lom/general/description, lom/technical/location and
     lom/technical/format, each copied whole, in the namespace of the source LOM. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/*[local-name()='lom']">
    <xsl:variable name="ns" select="namespace-uri()"/>
    <xsl:element name="lom" namespace="{$ns}">
      <xsl:element name="general" namespace="{$ns}">
        <xsl:copy-of select="*[local-name()='general']/*[local-name()='title' or local-name()='description']"/>
      </xsl:element>
      <xsl:element name="technical" namespace="{$ns}">
        <xsl:copy-of select="*[local-name()='technical']/*[local-name()='location' or local-name()='format']"/>
      </xsl:element>
    </xsl:element>
  </xsl:template>
</xsl:stylesheet>
