<?xml version="1.0" encoding="UTF-8"?>
<!-- Cadena original: "||", the value of each attribute of each element in document order,
     whitespace normalised and separated by "|", then "||". CFDI 3.2: leaves out sello, certificado and xsi:schemaLocation. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="text" encoding="UTF-8"/>
    <xsl:template match="/">
        <xsl:text>|</xsl:text>
        <xsl:for-each select="//@*[not(local-name() = 'schemaLocation' and namespace-uri() = 'http://www.w3.org/2001/XMLSchema-instance') and not(name() = 'sello' or name() = 'certificado')]">
            <xsl:text>|</xsl:text>
            <xsl:value-of select="normalize-space(.)"/>
        </xsl:for-each>
        <xsl:text>||</xsl:text>
    </xsl:template>
</xsl:stylesheet>
