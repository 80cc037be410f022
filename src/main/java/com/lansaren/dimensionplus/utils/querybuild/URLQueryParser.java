/*
 * Declares a query parser class that has no members.
 */
package com.lansaren.dimensionplus.utils.querybuild;

public class URLQueryParser {
}
