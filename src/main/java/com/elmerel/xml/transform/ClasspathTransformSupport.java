/*
 * Runs XSLT stylesheets, found as resources of the thread context classloader, over XML strings
 * and returns the text output with a code for its output method. The public transformXml overloads
 * get a Transformer from createTransformerForXslResource, which compiles the stylesheet once into
 * Templates held in a static map keyed by resource name and shared by all instances. The protected
 * overload then parses the XML into a DOM with createSource, sets the parameters, transforms into
 * a string and picks the format code.
 */
package com.elmerel.xml.transform;

import com.elmerel.entities.BritannicaEntityResolver;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Category;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ClasspathTransformSupport {

    private static final Category _log = Category.getInstance(ClasspathTransformSupport.class);

    // contains String to xsl-classpath (relative to thread context classloader) and
    // javax.xml.transform.Templates objects.
    private static Map _cacheTemplateMap = Collections.synchronizedMap(new HashMap());

    /**
     * getter for cache
     */
    public Map getCachedTemplateMap() {
      // Returns the live shared cache, so callers that add or remove entries change it for every
      // instance and thread.
      return _cacheTemplateMap;
    }
    
    public TransformResult transformXml(String xslClasspathLocation, String xml) throws TransformerException {
      // An empty map means setParameters sets nothing.
      return transformXml(xslClasspathLocation, xml, new HashMap());
    }
    
    public TransformResult transformXml(String xslClasspathLocation, String xml, Map params) throws TransformerException {
        try {
            return transformXml(createTransformerForXslResource(xslClasspathLocation), xml, params);
        } catch (IOException e) {
            // Covers both a missing stylesheet and a compile failure; only the exception's text is
            // carried over.
            throw new TransformerException(e.toString());
        }
    }
    
    protected TransformResult transformXml(Transformer xformer, String xml, Map params) throws TransformerException {
        if (_log.isDebugEnabled()) _log.debug(xml);
        // Parsing happens first, so malformed XML fails before any parameter is set or any output
        // is written.
        Source source = createSource( new StringReader(xml) );
        StringWriter writer = new StringWriter();
        setParameters(xformer, params);
        xformer.transform(source, new StreamResult(writer));
        // Read after the transform, for example "text" falls through to code 3 below.
        String format = xformer.getOutputProperty(OutputKeys.METHOD);
        TransformResult result = new TransformResult();
        result.setResult(writer.toString());
        if (_log.isDebugEnabled()) _log.debug(result.getResult());
        // output format codes: 1 = html/xhtml, 2 = xml, 3 = anything else
        OutputFormat outputFormat = null;
        if ("html".equals(format) || "xhtml".equals(format)) {
            outputFormat = new OutputFormat(1);
        } else if ("xml".equals(format)){
            outputFormat = new OutputFormat(2);
        } else {
            outputFormat = new OutputFormat(3);
        }
        result.setOutputFormat(outputFormat);
        return result;
    }
    
    /******************************************************/
    /* Helper methods.                                    */
    /******************************************************/
    private void setParameters(Transformer xformer, Map params) {
        Iterator keys = params.keySet().iterator();
        while (keys.hasNext()) {
            // Each key must be a String or the cast throws ClassCastException; values go to the
            // transformer unchanged.
            String key = (String) keys.next();
            xformer.setParameter(key, params.get(key));
        }
    }

    protected Source createSource(Reader reader) throws TransformerException {
        try {
          DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
          // The DOM is built without namespace awareness or DTD validation, and entity references
          // go through the resolver set below.
          domFactory.setNamespaceAware(false);
          domFactory.setValidating(false);

          DocumentBuilder dom = domFactory.newDocumentBuilder();
          dom.setEntityResolver(new BritannicaEntityResolver());
            
          InputSource in = new InputSource(reader);
          // Every parse or configuration failure below is turned into a TransformerException
          // carrying only the message text.
          return new DOMSource( dom.parse(in) );
        } catch (SAXException e) {
          throw new TransformerException(e.toString());
        } catch (ParserConfigurationException e) {
          throw new TransformerException(e.toString());
        } catch (IOException e) {
          throw new TransformerException(e.toString());
        }
    }
    
    protected Transformer createTransformerForXslResource(String resourceName) throws IOException {
        
        if (_log.isDebugEnabled()) _log.debug("searching for resource: " + resourceName);

        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        InputStream in = loader.getResourceAsStream(resourceName);
        // A name the context classloader cannot find ends here, before any cache lookup.
        if (in == null) {
            throw new IOException("could not find stylesheet '" + resourceName + "'");
        }
        Source xsl = new StreamSource(in);
        // This system id is the base that ResourceUriResolver uses for relative imports, e.g.
        // "com/x/a.xsl" gives "classpath:/com/x/a.xsl", so "b.xsl" resolves to "/com/x/b.xsl".
        xsl.setSystemId("classpath:/" + resourceName);

        TransformerFactory factory = TransformerFactory.newInstance();
        factory.setURIResolver(new ResourceUriResolver());
        
        try {
          Templates template = null; 
          // On a cache hit the freshly opened stream goes unused, and a resource changed after its
          // first compile is not reread.
          if (_cacheTemplateMap.containsKey(resourceName)) {
            template = (Templates) _cacheTemplateMap.get(resourceName);
          } else {
            template = factory.newTemplates(xsl);
            _cacheTemplateMap.put(resourceName, template);
          }
          // A new Transformer per call, since Templates can be shared across threads but a
          // Transformer cannot.
          return template.newTransformer();
        } catch (TransformerConfigurationException e) {
          throw new IOException(e.toString());
        } finally {
          // Closes the stream whether compiling succeeded, failed or was skipped.
          in.close();
        }
    }
    
}
