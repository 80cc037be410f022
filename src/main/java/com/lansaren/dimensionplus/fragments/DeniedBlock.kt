/*
 * Builds a fixed image-picker result with code -3, serializes it with Gson, logs it and returns it
 * to the page through the named JS callback.
 */
package com.lansaren.dimensionplus.fragments

import com.google.gson.Gson
import com.lansaren.android.log.RsLog
import com.lansaren.dimensionplus.imagepicker.CallBackH5Model
import com.lansaren.dimensionplus.imagepicker.CoverImageBean
import com.lansaren.dimensionplus.imagepicker.DataBean
import com.lansaren.dimensionplus.imagepicker.ExtensionBean
import com.lansaren.dimensionplus.imagepicker.ResponseBean
import com.lansaren.dimensionplus.imagepicker.ResultBean

private class DeniedBlock(
    private val functionName: String?,
    private val fragment: WebViewFragment
) : () -> Unit {
    override fun invoke() {
        // The single ResultBean holds only empty strings and zero sizes with an image/jpeg type,
        // so the page receives the usual result shape without any real media.
        val callBackH5Model = CallBackH5Model(
            -3,
            listOf(
                ResultBean(
                    ExtensionBean(0, "image/jpeg", 0),
                    "",
                    ResponseBean(
                        DataBean("", "", ""),
                        0
                    ), CoverImageBean("", ResponseBean(DataBean("", "", ""), 0))
                )
            )
        )
        val gson = Gson()
        val json = gson.toJson(callBackH5Model)
        RsLog.logMediaPicker("onPickBack $json")
        // With no callback name nothing is sent, although the JSON is still built and logged.
        functionName?.let { fragment.callJsCallback(it, "" + json) }
    }

}
