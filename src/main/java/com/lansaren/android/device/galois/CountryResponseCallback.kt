/*
 * Parses the country reply as a JSON string and posts the outcome to the caller through
 * postWrapped. The caller gets either the country with a null error, or an empty string with an
 * exception.
 */
package com.lansaren.android.device.galois

import com.lansaren.RsCppReleaseApiJsonCallback
import com.lansaren.android.device.galois.callback.InfoCallback
import com.lansaren.android.model.RsException
import com.lansaren.android.postWrapped
import com.lansaren.android.utils.JsonUtil

class CountryResponseCallback(
    private val callback: InfoCallback<String>
) : RsCppReleaseApiJsonCallback() {

    override fun onResponse(
        isSuccess: Boolean,
        responseBody: String?,
        code: Int,
        errorMsg: String?
    ) {
        // Parsing runs even when the call failed. A null result sends a successful call down the
        // error path too.
        val country = JsonUtil.fromJson(responseBody, String::class.java)
        if (isSuccess && country != null) {
            postWrapped { callback.onResult(country, null) }
            return
        }

        // A failed call keeps its transport code and message, and a null message becomes "unknown
        // error".
        var exception: RsException? = RsException(code, errorMsg ?: "unknown error")
        // A successful call without a parsable body is still reported as an error
        if (isSuccess) {
            exception = RsException(-10016, "response body is empty or invalid")
        }
        postWrapped { callback.onResult("", exception) }
    }
}
