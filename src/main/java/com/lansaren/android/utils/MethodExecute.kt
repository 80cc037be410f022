/*
 * Holds a mutable map from string keys to integer counts.
 */
package com.lansaren.android.utils

internal class MethodExecute {
    var methodCounts = mutableMapOf<String, Int>()
}
