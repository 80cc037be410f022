/*
 * Models a device error whose code and reason Gson fills from the JSON keys Code and String, and
 * turns numeric codes into readable messages. Messages come from getErrorMsg. For one fixed code
 * it uses a built-in text, and for every other code it asks resolveErrorString for an app string
 * resource named after the code, then appends the code in parentheses. Two static helpers sort
 * codes into the device range or into a fixed camera list. The errorMsg and tipMsg getters both go
 * through getErrorMsg, so they depend on the resource lookup, which falls back to an empty string.
 */
package com.lansaren.android.device

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.lansaren.android.base.RsBase
import com.lansaren.android.model.RsException
import com.tencent.matrix.trace.core.AppMethodBeat

/**
 * Keep stops code shrinking from renaming or removing the fields that Gson sets by reflection.
 */
@Keep
class RsDeviceError : RsException(-10000, "") {
    /**
     * Starts at the same -10000 that is passed to the superclass, so an error that JSON never
     * filled still reads -10000.
     */
    @SerializedName("Code")
    var errorCode: Int = -10000

    @SerializedName("String")
    var errorReason: String = ""
        set(value) {
            AppMethodBeat.i(131813)
            field = value
            AppMethodBeat.o(131813)
        }

    /**
     * Uses errorCode rather than the superclass code. For example, errorCode 42021002 with no
     * matching resource gives "(42021002)".
     */
    val errorMsg: String
        get() {
            AppMethodBeat.i(131822)
            val errorMsg = getErrorMsg(this.errorCode)
            val i = errorMsg ?: this.code.toString()
            AppMethodBeat.o(131822)
            return i
        }

    val tipMsg: String
        get() {
            AppMethodBeat.i(131823)
            val toString = errorMsg.toString()
            AppMethodBeat.o(131823)
            return toString
        }

    override fun toString(): String {
        AppMethodBeat.i(131827)
        val toString = "GaloisError(errorCode=" + this.errorCode + ", errorReason='" + this.errorReason + "')"
        AppMethodBeat.o(131827)
        return toString
    }

    companion object {
        init {
            AppMethodBeat.i(131829)
            AppMethodBeat.o(131829)
        }

        /**
         * Returns true for any non-null code of 40000000 or more. For example, 42021002 gives
         * true, while 39999999 and null give false.
         */
        fun isDeviceErrorCode(errorCode: Int?): Boolean {
            AppMethodBeat.i(106136)
            if (errorCode != null && 40000000 <= errorCode) {
                AppMethodBeat.o(106136)
                return true
            }
            AppMethodBeat.o(106136)
            return false
        }

        /**
         * Builds a resource name such as lansaren_device_error_42021002 and asks for its string id.
         * getIdentifier returns 0 when no such resource exists, which keeps the default. Any
         * Throwable raised during the lookup is swallowed and also keeps the default.
         */
        fun resolveErrorString(errorCode: Int, default: String): String {
            AppMethodBeat.i(106132)
            var str = default
            try {
                val resources = RsBase.getContext().resources
                val stringId = resources.getIdentifier(
                    "lansaren_device_error_$errorCode",
                    "string",
                    RsBase.getContext().packageName,
                )
                if (stringId != 0) {
                    str = resources.getString(stringId)
                }
            } catch (th: Throwable) {
                // resources unavailable: keep the fallback
            }
            AppMethodBeat.o(106132)
            return str
        }

        fun getErrorMsg(error: Int?): String? {
            AppMethodBeat.i(106226)
            if (error == null) {
                AppMethodBeat.o(106226)
                return null
            }
            // One code gets a fixed built-in text, and every other code goes to the resource
            // lookup with an empty fallback.
            val str = if (error == 69991001) {
                "\u672a\u8bfb\u53d6\u5230TF\u5361\uff0c\u8bf7\u5c1d\u8bd5\u91cd\u65b0\u5b89\u88c5TF\u5361"
            } else {
                resolveErrorString(
                    error,
                    "",
                )
            }
            // The exit trace call runs inside also, so it fires after the string is built. When
            // the lookup finds nothing, the message is only the code in parentheses.
            return "$str($error)".also { AppMethodBeat.o(106226) }
        }

        /**
         * Tests membership in a fixed list of eighteen codes. Null and any code not in the list
         * give false.
         */
        fun isCameraErrorCode(errorCode: Int?): Boolean {
            AppMethodBeat.i(106214)
            val result = (
                (errorCode != null && errorCode == 42021002) ||
                    (errorCode != null && errorCode == 42124000) ||
                    (errorCode != null && errorCode == 42124001) ||
                    (errorCode != null && errorCode == 42124011) ||
                    (errorCode != null && errorCode == 42125004) ||
                    (errorCode != null && errorCode == 42125006) ||
                    (errorCode != null && errorCode == 42125016) ||
                    (errorCode != null && errorCode == 42125017) ||
                    (errorCode != null && errorCode == 42125018) ||
                    (errorCode != null && errorCode == 42125019) ||
                    (errorCode != null && errorCode == 42128999) ||
                    (errorCode != null && errorCode == 42241002) ||
                    (errorCode != null && errorCode == 42251002) ||
                    (errorCode != null && errorCode == 42259999) ||
                    (errorCode != null && errorCode == 42271001) ||
                    (errorCode != null && errorCode == 42271004) ||
                    (errorCode != null && errorCode == 42271005) ||
                    (errorCode != null && errorCode == 42279999)
                )
            AppMethodBeat.o(106214)
            return result
        }
    }
}
