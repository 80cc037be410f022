/*
 * Implements the empty ReplaceCallback.Callback interface and adds no members.
 */
package com.lansaren.dimensionplus.utils.querybuild;

public class URLQueryParserFirstCallback implements ReplaceCallback.Callback {
}
