/*
 * Tests ClasspathTransformSupport, which runs an XSLT stylesheet named by its classpath path over
 * an XML string and returns the output text with an output format code. The tests check that
 * parameters come from a map, that imports, includes and DTDs are found on the classpath, that
 * templates are cached per stylesheet name, and that failures reach the caller as a
 * TransformerException whose message names the cause.
 */
package com.elmerel.xml.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.junit.Test;

public class ClasspathTransformSupportTest {

    private static final String PAGE = "com/elmerel/example/xsl/page.xsl";
    private static final String TEXT = "com/elmerel/xml/transform/text.xsl";
    private static final String XML = "com/elmerel/xml/transform/xml.xsl";

    /**
     * One instance serves all tests; its template cache is also visible through other instances.
     */
    private ClasspathTransformSupport _support = new ClasspathTransformSupport();

    @Test
    public void transformsAndGivesTheOutputFormatCode() throws Exception {
        TransformResult html = _support.transformXml(PAGE, "<note>n</note>");
        assertEquals("<p>Hello, reader: n</p>", html.getResult().trim());
        // page.xsl produces html, hence code 1; the text stylesheet below gives 3.
        assertEquals(1, html.getOutputFormat().getCode());
        TransformResult xml = _support.transformXml(XML, "<a><b/></a>");
        assertEquals("<a><b/></a>", xml.getResult());
        assertEquals(2, xml.getOutputFormat().getCode());
        assertEquals(3, _support.transformXml(TEXT, "<a>t</a>").getOutputFormat().getCode());
    }

    @Test
    public void setsParametersFromTheMap() throws Exception {
        Map params = new HashMap();
        params.put("p", "value");
        // Parameter p is written before the bracketed element text, so "value" and "t" give
        // "value[t]".
        assertEquals("value[t]", _support.transformXml(TEXT, "<a>t</a>", params).getResult());
    }

    @Test
    public void resolvesImportsAndIncludesOnTheClasspath() throws Exception {
        // page.xsl imports ../common/greet.xsl, which includes /com/elmerel/example/common/word.xsl
        assertTrue(_support.transformXml(PAGE, "<note/>").getResult().startsWith("<p>Hello"));
        // An href starting with a slash is already absolute and is returned unchanged.
        assertEquals("/com/y/d.xsl", ResourceUriResolver.resolveClasspathRefAsAbsolute("/com/y/d.xsl", "/com/x/a.xsl"));
        // A relative href is taken against the base's directory: /com/x/ with ../frag/c.xsl climbs
        // to /com/ and gives /com/frag/c.xsl.
        assertEquals("/com/frag/c.xsl", ResourceUriResolver.resolveClasspathRefAsAbsolute("../frag/c.xsl", "/com/x/a.xsl"));
        try {
            // An href ending in a slash names no file and is rejected, with the href in the
            // message.
            ResourceUriResolver.resolveClasspathRefAsAbsolute("frag/", "/com/x/a.xsl");
            fail("an href ending in a slash was accepted");
        } catch (TransformerException e) {
            assertTrue(e.getMessage().contains("frag/"));
        }
        ResourceUriResolver resolver = new ResourceUriResolver();
        // A base outside the classpath scheme, or a resource that cannot be found, gives null, so
        // the processor resolves the href itself.
        assertNull(resolver.resolve("b.xsl", "file:/com/x/a.xsl"));
        assertNull(resolver.resolve("missing.xsl", "classpath:/com/x/a.xsl"));
    }

    @Test
    public void cachesTemplatesPerNameUntilCleared() throws Exception {
        // This map comes from a fresh instance yet holds entries made through _support, so the
        // cache is shared between instances.
        Map cache = new ClasspathTransformSupport().getCachedTemplateMap();
        _support.transformXml(XML, "<a/>");
        Object first = cache.get(XML);
        _support.transformXml(XML, "<a/>");
        assertSame(first, cache.get(XML));
        cache.clear();
        _support.transformXml(XML, "<a/>");
        assertNotSame(first, cache.get(XML));
        // a cache hit still opens the stylesheet, which must be closed
        final boolean[] closed = {false};
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        // Every stream this loader returns records its close, which shows whether the transform
        // closed the stylesheet even when the templates came from the cache.
        thread.setContextClassLoader(new ClassLoader(loader) {
            public InputStream getResourceAsStream(String name) {
                return new FilterInputStream(super.getResourceAsStream(name)) {
                    public void close() throws IOException {
                        closed[0] = true;
                        super.close();
                    }
                };
            }
        });
        try {
            _support.transformXml(XML, "<a/>");
        } finally {
            // Restoring the loader in finally keeps the wrapping loader out of later tests.
            thread.setContextClassLoader(loader);
        }
        assertTrue("the stylesheet stream was left open", closed[0]);
    }

    @Test
    public void expandsEntitiesFromTheDtdOnTheClasspath() throws Exception {
        String xml = "<!DOCTYPE a SYSTEM \"example.dtd\"><a>&publisher; &founded;</a>";
        // The entities come from example.dtd on the classpath; a DTD that cannot be found fails,
        // and its name appears in the message.
        assertEquals("[Elmerel 1768]", _support.transformXml(TEXT, xml).getResult());
        assertFails("nowhere.dtd", TEXT, "<!DOCTYPE a SYSTEM \"nowhere.dtd\"><a/>");
    }

    @Test
    public void reportsErrorsAsTransformerExceptions() {
        assertFails("could not find stylesheet", "com/elmerel/none.xsl", "<a/>");
        assertFails("TransformerConfigurationException", "com/elmerel/xml/transform/broken.xsl", "<a/>");
        assertFails("SAXParseException", TEXT, "<a>");
    }

    /**
     * Passes only if the transform throws a TransformerException whose message contains the given
     * text; that message is also the failure text.
     */
    private void assertFails(String message, String xsl, String xml) {
        try {
            _support.transformXml(xsl, xml);
            fail("no TransformerException for " + xsl);
        } catch (TransformerException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }
}
