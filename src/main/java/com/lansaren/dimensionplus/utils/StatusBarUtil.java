package com.lansaren.dimensionplus.utils;

/**
 * Declares an empty public class, holding no fields or methods.
 */
public class StatusBarUtil {
}
