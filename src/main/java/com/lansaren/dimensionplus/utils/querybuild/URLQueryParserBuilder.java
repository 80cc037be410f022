/*
 * Inherits every parser setting and default from URLQueryParserConfig and adds nothing.
 */
package com.lansaren.dimensionplus.utils.querybuild;

public class URLQueryParserBuilder extends URLQueryParserConfig{
}
