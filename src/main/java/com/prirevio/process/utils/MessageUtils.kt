/*
 * Packs a single value into an Android Message under the key msg_value and reads it back as a
 * string.
 */
package com.prirevio.process.utils

import android.os.Bundle
import android.os.Message

object MessageUtils {
    @JvmStatic
    fun <T> obtainMessage(what:Int, value:T):Message {
        // Takes a Message from the global pool instead of allocating a new one.
        val msg = Message.obtain()
        msg.what = what
        val bundle = android.os.Bundle()
        // A null value or any type other than String, Int, Boolean or DoubleArray matches no
        // branch and leaves the bundle empty.
        when(value) {
            is String -> bundle.putString("msg_value", value)
            is Int -> bundle.putInt("msg_value", value)
            is Boolean -> bundle.putBoolean("msg_value", value)
            is DoubleArray -> bundle.putDoubleArray("msg_value", value)
        }
        msg.data = bundle
        return msg
    }
    @JvmStatic
    fun getMessageValue(msg: Message?): String {
        val data = msg?.data
        if (data != null) {
            // Returns the empty default when the key is absent or holds a non-string, so an Int
            // stored by obtainMessage reads back as an empty string.
            return data.getString("msg_value", "")
        }
        return ""
    }
}
