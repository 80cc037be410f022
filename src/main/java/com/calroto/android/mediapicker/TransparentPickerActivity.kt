/*
 * Runs an image pick inside its own activity and passes the outcome to the callback stored on the
 * shared SystemPicker. onCreate lets touches pass through the window and launches the chooser.
 * onActivityResult turns the reply into a path or an error for the local callback. Each outcome is
 * forwarded and then the activity finishes. Success and error clear the stored callback, but
 * cancel leaves it set.
 */
package com.calroto.android.mediapicker

import android.content.Intent
import androidx.core.content.ContextCompat

internal class TransparentPickerActivity : androidx.appcompat.app.AppCompatActivity() {

    /**
     * Tags the chooser launch and is checked in onActivityResult, so results for other requests
     * are not taken as a pick.
     */
    private val requestCode = 102
    private val callback = object : com.calroto.android.mediapicker.IPicker.Callback {
        override fun onSuccess(path: String) {
            // The cast holds because getPicker returns the lazy SystemPicker, which is the object
            // that holds the caller's callback.
            val picker: SystemPicker =
                com.calroto.android.mediapicker.RsMediaPicker.getPicker() as SystemPicker
            picker.callback?.onSuccess(path)
            picker.clearCallback()

            closeActivity(this@TransparentPickerActivity)
        }

        override fun onError(error: Throwable) {
            val picker: SystemPicker =
                com.calroto.android.mediapicker.RsMediaPicker.getPicker() as SystemPicker
            picker.callback?.onError(error)
            picker.clearCallback()

            closeActivity(this@TransparentPickerActivity)
        }

        override fun onCancel() {
            val picker: SystemPicker =
                com.calroto.android.mediapicker.RsMediaPicker.getPicker() as SystemPicker
            picker.callback?.onCancel()

            closeActivity(this@TransparentPickerActivity)
        }
    }

    public override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: android.content.Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result that is not OK for this request code, including the user backing out, is
        // reported through onError with the message canceled, not through onCancel.
        if (requestCode == this.requestCode && resultCode == android.app.Activity.RESULT_OK) {
            if (data == null) {
                this.callback.onError(java.lang.Exception("data is null"))
                return
            }

            // The Uri from the reply is passed to Utils with this activity as context, and
            // whatever path comes back is delivered as success.
            val path = com.calroto.android.mediapicker.Utils.getRealImagePathFromUri(
                this@TransparentPickerActivity,
                data.data
            )
            this.callback.onSuccess(path)
        } else {
            this.callback.onError(java.lang.Exception("canceled"))
        }
    }

    public override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)

        // Touches go to whatever lies behind this window instead of being caught by it.
        window.addFlags(
            android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
                    android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        )
        launchPicker()
    }

    private fun launchPicker() {
        val storagePermision: Int = ContextCompat.checkSelfPermission(
            this@TransparentPickerActivity,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // Before Android 10, without WRITE_EXTERNAL_STORAGE the pick is cancelled before any
        // chooser opens, and no result arrives.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q &&
            storagePermision != android.content.pm.PackageManager.PERMISSION_GRANTED
        ) {
            this.callback.onCancel()
            return
        }

        // The chooser is asked for one item of any image type, and its reply arrives in
        // onActivityResult under this.requestCode.
        val intent = Intent(android.content.Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        startActivityForResult(intent, this.requestCode)
    }

    private fun finishTask() {
        // finishAndRemoveTask exists only from Lollipop on, so older versions just finish the
        // activity.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            this.finishAndRemoveTask()
        } else {
            this.finish()
        }
    }

    companion object {
        private fun closeActivity(activity: TransparentPickerActivity) {
            activity.finishTask()
        }
    }
}
