/*
 * A host activity that lets touches pass through, opens the system document picker, and relays the
 * outcome. onCreate launches ACTION_OPEN_DOCUMENT only on first creation. onActivityResult turns
 * the result into onSuccess with the URI text, or into onError. The inner callback forwards to
 * SystemPicker's stored callback, clears it so it cannot fire twice, then finishes.
 */
package com.lansaren.dimensionplus.mediapicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

class TransparentPickerActivity : AppCompatActivity() {
    private val requestCode = 102
    private val callback = object : IPicker.Callback {
        override fun onSuccess(path: String) {
            val picker = RsMediaPicker.getPicker() as SystemPicker
            picker.getCallback()?.onSuccess(path)
            picker.clearCallback()
            finishTask()
        }

        override fun onError(error: Throwable) {
            val picker = RsMediaPicker.getPicker() as SystemPicker
            picker.getCallback()?.onError(error)
            picker.clearCallback()
            finishTask()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code, or a different request code, is reported as
        // Exception("canceled").
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                callback.onError(Exception("data is null"))
                return
            }
            val uri: Uri? = data.data
            // The string template turns a null data URI into the text "null".
            callback.onSuccess("$uri")
        } else {
            callback.onError(Exception("canceled"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_NOT_TOUCHABLE lets touches pass to the windows beneath this one.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        )
        // A recreated activity has saved state, so the picker is not opened a second time, and its
        // pending result still reaches onActivityResult.
        if (savedInstanceState == null) {
            openDocumentPicker()
        }
    }

    private fun openDocumentPicker() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        startActivityForResult(intent, requestCode)
    }

    private fun finishTask() {
        // finishAndRemoveTask, available from API 21, also removes the task that NEW_TASK created,
        // so it does not linger in recents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask()
        } else {
            finish()
        }
    }
}
