/*
 * Closes the loading dialog whenever invoked; the exception argument, which may be null, is not
 * read.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.RsException
import com.lansaren.android.widget.CommonLoadingDialog1

@Suppress("ktlint:standard:filename")
class ShotErrorDismissAction(private val loadingDialog: CommonLoadingDialog1) : (RsException?) -> Unit {
    override fun invoke(exception: RsException?) {
        loadingDialog.dismiss2()
    }
}
