<?xml version="1.0"?>
<!-- The example's stylesheet: imports a second one by a relative ../ href. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:import href="../common/greet.xsl"/>
    <xsl:output method="html"/>
    <xsl:param name="who" select="'reader'"/>
    <xsl:template match="/">
        <p><xsl:call-template name="greet"/>, <xsl:value-of select="$who"/>: <xsl:value-of select="note"/></p>
    </xsl:template>
</xsl:stylesheet>
