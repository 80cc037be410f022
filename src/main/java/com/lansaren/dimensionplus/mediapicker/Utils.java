/*
 * Empty class with no members, fields or methods to use.
 */
package com.lansaren.dimensionplus.mediapicker;

public class Utils {
}
