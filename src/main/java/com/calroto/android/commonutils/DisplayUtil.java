/*
 * Declares a public class with no fields or methods.
 */
package com.calroto.android.commonutils;

public class DisplayUtil {

}
