/*
 * Holds only a charset name, which defaults to utf-8.
 */
package com.lansaren.dimensionplus.utils.querybuild;

public class URLQueryEncoderDecoder {
    public String charset = "utf-8";
}
