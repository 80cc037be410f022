/*
 * Posted task that dismisses the loading dialog and then invokes the editor-opening callback,
 * discarding its Boolean result.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.widget.CommonLoadingDialog

class CloseLoadingAndOpenEditor(
    private val commonLoadingDialog: CommonLoadingDialog,
    private val openEditor: () -> Boolean,
) : Function0<Unit> {
    override operator fun invoke() {
        commonLoadingDialog.dismiss2()
        openEditor()
    }
}
