/*
 * Returns the ID string of the JVM's default time zone, such as "UTC".
 */
package com.lansaren.android.utils

import java.util.TimeZone

fun getDefaultTimeZoneId(): String? {
    return TimeZone.getDefault()?.id
}
