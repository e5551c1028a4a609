package com.elmerel.entities;

import java.io.InputStream;

import org.apache.log4j.Category;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * An <code>EntityResolver</code> that serves the DTDs and entity files that a document names
 * from this package on the classpath, <code>com/elmerel/entities/</code>.
 */
public class BritannicaEntityResolver implements EntityResolver {

    private static final Category _log = Category.getInstance(BritannicaEntityResolver.class);

    public InputSource resolveEntity(String publicId, String systemId) {
        if (_log.isDebugEnabled()) _log.debug("Resolving publicId: " + publicId + " and systemId: " + systemId);
        // Only the file name counts: "file:/work/some.dtd" becomes "com/elmerel/entities/some.dtd".
        String name = "com/elmerel/entities/" + systemId.substring(systemId.lastIndexOf('/') + 1);
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
        if (in == null) {
            // Null lets the parser read the system id itself.
            return null;
        }
        InputSource source = new InputSource(in);
        source.setSystemId(systemId);
        return source;
    }
}
