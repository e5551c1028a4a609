package com.elmerel.xml.transform;

import org.apache.log4j.Category;

/**
 * The output method of a transform as a code: 1 = html/xhtml, 2 = xml, 3 = anything else.
 */
public class OutputFormat {

    private static final Category _log = Category.getInstance(OutputFormat.class);

    private int _code;

    public OutputFormat(int code) {
        _code = code;
    }

    public int getCode() {
        return _code;
    }
}
