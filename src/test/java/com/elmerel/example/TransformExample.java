package com.elmerel.example;

import com.elmerel.xml.transform.ClasspathTransformSupport;
import com.elmerel.xml.transform.TransformResult;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Transforms the XML file named first on the command line with an example stylesheet on the
 * classpath; each following name=value argument becomes a stylesheet parameter.
 */
public class TransformExample {

    public static void main(String[] args) throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8");
        Map params = new HashMap();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        TransformResult result = new ClasspathTransformSupport().transformXml("com/elmerel/example/xsl/page.xsl", xml, params);
        System.out.println(result.getResult());
        System.out.println("output format code: " + result.getOutputFormat().getCode());
    }
}
