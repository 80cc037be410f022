/*
 * Sets up two helpers at application start: a screenshot callback and the feedback form. After a
 * screenshot, if the user is logged in, the "aaa" float view is dismissed five seconds later, with
 * the check started on the resumed activity's UI thread. The feedback form allows up to 8 images
 * and 200 characters of text. Its add button opens the media picker and passes each picked path
 * back to the form, and submitting sends the text, the image file paths and a newly created log
 * file through FeedbackUtils.
 */
package com.lansaren.dimensionplus

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.mediapicker.IPicker
import com.lansaren.dimensionplus.mediapicker.RsMediaPicker
import com.lansaren.dimensionplus.mine.service.FeedbackUtils
import com.lansaren.dimensionplus.user.UserCenter
import com.lansaren.android.runDelayed
import com.calroto.android.commonutils.CommonUtils
import com.calroto.android.commonutils.callback.ScreenShootCallback
import com.calroto.android.feedback.FeedBackCallback
import com.calroto.android.feedback.FeedBackConfig
import com.calroto.android.feedback.MediaReceiver
import com.calroto.android.feedback.RsFeedBack
import com.calroto.android.floatview.RsFloatView

object Scaffold {

    fun initScaffold(application: Application) {
        CommonUtils.init(application)
        CommonUtils
            .addScreenShootCallback(object : ScreenShootCallback {

                // Returns the bitmap unchanged; when no activity is resumed, the login check does
                // not run.
                override fun onScreenShoot(path: String, bitmap: Bitmap?): Bitmap? {
                    RsActivityLifecycleCallbacks.currentActivity?.runOnUiThread {
                        checkLoginAndFloatView()
                    }
                    return bitmap
                }

                private fun checkLoginAndFloatView() {
                    if (!UserCenter.getInstance().isLogin()) {
                        return
                    }

                    runDelayed(5000) {
                        val floatView = RsFloatView
                        // isShowing is checked first, so dismiss is called only for a float view
                        // that is showing.
                        if (floatView.isShowing("aaa"))
                            floatView.dismiss("aaa")

                    }
                }

            })

        val config =
            FeedBackConfig()
                .setButtonText("发送给客服")
                .setMaxImages(8)
                .setMaxTextLength(200)
        RsFeedBack.init(
            application,
            config,
            object : FeedBackCallback {

                override fun onAddClick(mediaReceiver: MediaReceiver) {
                    // A new IPicker.Config with default settings is used for every click.
                    RsMediaPicker.getPicker().pick(application, IPicker.Config(),
                        object : IPicker.Callback {

                            override fun onError(error: Throwable) {
                                // A failed pick delivers nothing to the receiver
                            }

                            override fun onSuccess(path: String) {
                                mediaReceiver.onMediaReceived(path)
                            }
                        })
                }

                override fun onSubmit(text: String, images: MutableList<String>): Boolean {

                    // Without a network connection, a toast is shown and true is returned before
                    // any log file is created or FeedbackUtils is called.
                    if (!CommonUtils.isNetworkAvailable()) {
                        ToastUtil.showShortMessage("网络未连接，无法发送")
                        return true
                    }

                    // Every submission creates a new log file through RsLog.createLogFile.
                    val path = RsLog.createLogFile().absolutePath
                    val files: MutableList<String> = java.util.ArrayList()

                    // Each image string is parsed as a Uri and resolved to a file path, and the
                    // paths keep the order of the images.
                    for (image in images) {
                        val uri = Uri.parse(image)
                        val p = CommonUtils.getFilePath(application, uri)
                        files.add(p)
                    }

                    FeedbackUtils.submitFeedback(
                        application,
                        text = text,
                        files = files,
                        logPath = path,
                    )
                    return false
                }

            })
    }

}
