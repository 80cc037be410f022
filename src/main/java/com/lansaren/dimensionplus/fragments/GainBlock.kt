/*
 * Opens ImagePickerActivity with the request uri and callback name as extras, started from the
 * host activity so the result comes back under the fragment's pickBackRequestCode.
 */
package com.lansaren.dimensionplus.fragments

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.lansaren.dimensionplus.imagepicker.ImagePickerActivity

private class GainBlock(
    private val fragment: WebViewFragment,
    private val uri: Uri,
    private val functionName: String?
) : () -> Unit {
    override fun invoke() {
        Intent(fragment.activity, ImagePickerActivity::class.java).let {
            it.putExtra("uri", uri.toString())
            it.putExtra("functionName", functionName)
            // TextUtils.isEmpty is true for both null and "", so no picker opens without a
            // callback name; activity!! throws if the fragment is detached.
            if (!TextUtils.isEmpty(functionName)) {
                fragment.activity!!.startActivityForResult(
                    it,
                    fragment.pickBackRequestCode
                )
            }
        }
    }

}
