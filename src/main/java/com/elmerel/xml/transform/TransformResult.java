package com.elmerel.xml.transform;

import org.apache.log4j.Category;

/**
 * The output text of a transform and the format of that output.
 */
public class TransformResult {

    private static final Category _log = Category.getInstance(TransformResult.class);

    private String _result;
    private OutputFormat _outputFormat;

    public String getResult() {
        return _result;
    }

    public void setResult(String result) {
        _result = result;
    }

    public OutputFormat getOutputFormat() {
        return _outputFormat;
    }

    public void setOutputFormat(OutputFormat outputFormat) {
        _outputFormat = outputFormat;
    }
}
