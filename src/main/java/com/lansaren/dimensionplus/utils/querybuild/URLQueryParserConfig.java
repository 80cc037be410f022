/*
 * Holds query parser settings as public mutable fields with defaults: & as the delimiter, a
 * nesting depth of 5, at most 20 array entries and 1000 parameters, and a utf-8 charset. Every
 * boolean option is off except parseArrays.
 */
package com.lansaren.dimensionplus.utils.querybuild;

public abstract class URLQueryParserConfig {
    public boolean allowSparse = false;
    public boolean allowPrototypes = false;
    public int arrayLimit = 20;
    public String charset = "utf-8";
    public boolean parseArrays = true;
    public boolean parseComma = false;
    public boolean allowDots = false;
    public String delimiter = "&";
    public int maxDepth = 5;
    public boolean plainObjects = false;
    public String charsetSentinelHtml = "utf8=%26%2310003%3B";
    public String charsetSentinel = "utf8=%E2%9C%93";
    public boolean parseBooleans = false;
    public boolean strictNullHandling = false;
    public int parameterLimit = 1000;
    public boolean decodeDotInKeys = false;
}
