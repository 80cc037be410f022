/*
 * Empty utility class with no members, state or behavior.
 */
package com.lansaren.rs_common_photo_picker;

public class FileUtils {
}
