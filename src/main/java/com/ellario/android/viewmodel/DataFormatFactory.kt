/*
 * Hands out a new SimpleDateFormat on each call, so callers never share one formatter.
 */
package com.ellario.android.viewmodel

import java.text.SimpleDateFormat

object DataFormatFactory : () -> SimpleDateFormat {

    override fun invoke(): SimpleDateFormat {
        // Pattern: four-digit year, month and day joined by slashes, then a 24-hour clock time.
        return SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
    }

}
