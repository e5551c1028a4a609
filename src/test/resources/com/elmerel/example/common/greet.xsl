<?xml version="1.0"?>
<!-- Includes a third stylesheet by an absolute href. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:include href="/com/elmerel/example/common/word.xsl"/>
    <xsl:template name="greet"><xsl:value-of select="$word"/></xsl:template>
</xsl:stylesheet>
