/*
 * Declares an empty utility class with no fields or methods.
 */
package com.lansaren.android.utils;

public class NetAssistUtil {
}
