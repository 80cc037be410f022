/*
 * Holds a global application Context that must be assigned before any read.
 */
package com.core

import android.content.Context

object XUtil {
    lateinit var application: Context
}
