/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.lansaren.android.utils;

public class HttpsUtils {
}
