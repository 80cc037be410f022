/*
 * Empty utility class with no members or behaviour.
 */
package com.lansaren.lib.oaid.utils;

public class SystemInfoUtil {
}
