/*
 * Wraps a map from integer keys to lists of string messages.
 */
package com.lansaren.android.model

data class CheckFileResult(val exceptions:Map<Int, List<String>>)
