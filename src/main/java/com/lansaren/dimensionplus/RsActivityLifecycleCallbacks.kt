/*
 * Tracks app-wide foreground state by counting started activities, and remembers the resumed
 * activity so that a shake can open a feedback dialog on it. The onActivityStarted call that moves
 * the count from 0 to 1 registers the shake sensor and tells the recorder and view models that the
 * app entered the foreground. The onActivityStopped call that brings the count to zero reverses
 * this and, if project uploads are still recorded for the session, posts an uploading
 * notification. Created and destroyed activities are reported to VModelGlobal by their toString
 * value.
 */
package com.lansaren.dimensionplus

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.lansaren.android.RsRecorder
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.base.dialog.RsFeedBackDialog
import com.lansaren.android.getAppString
import com.lansaren.android.utils.NotificationUtil
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.SensorManagerHelper
import com.lansaren.dimensionplus.utils.ShareLogUtils
import com.lansaren.dimensionplus.vmodel.ActivityVModel
import com.lansaren.module_device_manage.DeviceVModel
import com.ellario.android.viewmodel.ProjectUploadRecorder
import com.ellario.android.viewmodel.VModelGlobal
import com.calroto.android.floatview.RsFloatView

@SuppressLint("StaticFieldLeak")
object RsActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    /**
     * Stays null until an activity is created while "firstOpen1" is false; once set, it is kept
     * for the life of the process.
     */
    var sensorHelper: SensorManagerHelper? = null
    /**
     * Cleared in onActivityPaused only when the paused activity is the stored one, so a late pause
     * from another activity does not erase the current one.
     */
    var currentActivity: Activity? = null
    /**
     * Number of activities that are started but not yet stopped.
     */
    var activityCount: Int = 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

        val userNew = SPUtils.get("firstOpen1", true) as Boolean
        if (!userNew) {
            if (sensorHelper == null) {
                sensorHelper = SensorManagerHelper(RsBase.getApplication())
                sensorHelper?.setOnShakeListener {
                    showFeedbackDialog()
                }
            }
        }
        VModelGlobal.setPageIn(activity.toString())
    }

    override fun onActivityStarted(activity: Activity) {
        activityCount += 1
        if (activityCount == 1) {
            sensorHelper?.register()
            RsRecorder.onEnterForeground()
            VModelGlobal.onAppInForeground()
            ActivityVModel.onAppForeground()
            DeviceVModel.refreshWifiOnForeground()
        }
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        RsFloatView.onActivityResume(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityPaused(activity: Activity) {
        if (currentActivity == activity) {
            currentActivity = null
        }
        RsFloatView.onActivityPause(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        activityCount -= 1
        // Clamped at zero so an unmatched stop cannot drive the count negative and make the next
        // start skip the foreground work.
        if (activityCount <= 0) {
            activityCount = 0
            RsRecorder.onEnterBackground()
            sensorHelper?.unregister()
            VModelGlobal.onAppInBackground()
            ActivityVModel.onAppBackground()
            DeviceVModel.markWifiUpdatePending()

            val sessionRecords = ProjectUploadRecorder.sessionRecords
            if (sessionRecords.isNotEmpty()) {
                NotificationUtil.showNotification(
                    RsBase.getApplication(),
                    R.mipmap.icon,
                    R.mipmap.icon,
                    getAppString(R.string.rs_text_uploading_notification_title),
                    getAppString(R.string.rs_text_uploading_notification_title),
                    getAppString(R.string.rs_text_uploading_notification_content),
                    MainActivity::class.java
                )
            }
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        VModelGlobal.setPageOut(activity.toString())
    }

    /**
     * Does nothing when no activity is resumed; the dialog's share-log action shares logs from the
     * same activity.
     */
    private fun showFeedbackDialog() {
        val activity = currentActivity
        activity?.let {
            val dialog = RsFeedBackDialog(activity)
            dialog.shareLogCallback = {
                ShareLogUtils.shareLog(activity)
            }
            dialog.show3()
        }
    }


}
