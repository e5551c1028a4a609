package com.elmerel.xml.transform;

import java.io.InputStream;
import java.util.StringTokenizer;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Category;

/**
 * A xslt <code>URIResolver</code> that can <code>resolve</code>
 * xml document locations located on a "classpath:" scheme.
 * <p>
 * <strong>examples:</strong><br/>
 * <code>"classpath:/com/elmerel/xml/nitf.xsl"</code><br/>
 * <code>"classpath:/com/elmerel/xml/transform/"</code>
 */
public class ResourceUriResolver implements URIResolver {

	private static final Category _log = Category.getInstance(ResourceUriResolver.class);


	public Source resolve(String href, String base) throws TransformerException {
		Source result = null;
        if (_log.isDebugEnabled()) _log.debug("Resolving href: " + href + " and base: " + base); 
		if (base.startsWith("classpath:")) {
			// 10 is the length of "classpath:", so "classpath:/com/x/a.xsl" gives "/com/x/a.xsl".
			String classpathBase = base.substring(10, base.length());
			String absoluteHref = resolveClasspathRefAsAbsolute(href, classpathBase);
            if (_log.isDebugEnabled()) _log.debug("classpath = " + classpathBase);
            if (_log.isDebugEnabled()) _log.debug("absolute href = " + absoluteHref);
            // The leading slash is dropped because classloader resource names have none.
            InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(absoluteHref.substring(1, absoluteHref.length()));
            if (in != null) {
                _log.debug("Found resource in classpath");
				result = new StreamSource(in);
				// Setting the system id lets nested imports resolve relative to this resource.
				result.setSystemId("classpath:" + absoluteHref);
            }
		}
		// Null is returned for a non-classpath base or a missing resource. A null base throws
		// NullPointerException.
		return result;
	}
    
	/**
	 * Resolves given href based on given absolute base.
	 * This function only works with "classpath:" based xslt
	 * usages... its not a generalized uri resolver.
	 *
	 * Given an absolute xslt usage based on classpath...
	 * /com/elmerel/xml/nitf.xsl
	 *
	 * <strong>test usages</strong>
	 * <code>
	 * <xsl:import href="../frag/foo.xsl"/>
	 * <xsl:import href="fooo.xsl"/> 
	 * </code>
	 */
	protected static String resolveClasspathRefAsAbsolute(String pathRef, String absoluteBase) throws TransformerException {
		if (pathRef.endsWith("/")) {
			throw new TransformerException("uri references must not end in slash: " + pathRef);
		}
		if (pathRef.startsWith("/")) {
			return pathRef;
		}
		// trim def document name from base, if necessary
		if (absoluteBase.charAt(absoluteBase.length() - 1) != '/') {
			// "/com/x/a.xsl" becomes "/com/x/".
			absoluteBase = absoluteBase.substring(0, absoluteBase.lastIndexOf('/') + 1);
		}

		String retval = absoluteBase;
		StringTokenizer tokenizer = new StringTokenizer(pathRef, "/");
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			if (token.equals("..")) {
				// remove parent
				int trimIndex = retval.lastIndexOf("/", retval.length() - 2);
				if (trimIndex > -1) {
					retval = retval.substring(0, trimIndex + 1);
				}
			}  else {
				retval += token;
				if (tokenizer.hasMoreTokens()) {
					// A slash goes only between tokens, so the last token stays the file name.
					// "../frag/foo.xsl" on "/com/x/" gives "/com/frag/foo.xsl".
					retval += "/";
				}
			}
		}
		return retval;
	}
}
