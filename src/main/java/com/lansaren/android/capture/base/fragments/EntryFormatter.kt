/*
 * Formats a map entry as "key:value", for example "a" and "b" give "a:b".
 */
package com.lansaren.android.capture.base.fragments

object EntryFormatter : Function1<Map.Entry<String, String>, CharSequence> {
    override operator fun invoke(it: Map.Entry<String, String>) = it.key + ":" + it.value
}
