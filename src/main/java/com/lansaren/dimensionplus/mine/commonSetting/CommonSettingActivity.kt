/*
 * Settings screen that restores and saves a per-user switch for auto-deleting captured data,
 * reporting each toggle through DigHelper, and hides a way into the debug screen behind rapid taps
 * on the title. Its public shareFileTree method shows a blocking loading dialog and logs the tree
 * of four app storage directories. After a two-second pause it posts a block that shares the log
 * and closes the dialog.
 */
package com.lansaren.dimensionplus.mine.commonSetting

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.android.postWrapped
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.FileUtils2
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.CommonLoadingDialog
import com.lansaren.dimensionplus.BaseRsActivity
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.ReleaseDebugActivity
import com.lansaren.dimensionplus.user.UserCenter
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.utils.ShareLogUtils
import com.lansaren.dimensionplus.view.SwitchView

class CommonSettingActivity : BaseRsActivity() {
   override fun getLayoutId(): Int {
      return R.layout.layout_activity_common_setting
   }

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : SafeClickListener() {

         override fun onSafeClick(v: View) {
            onBackPressed()
         }
      })
      findViewById<TextView>(R.id.tv_title).setOnClickListener(object : View.OnClickListener {
         // The listener keeps a ring of the last eight tap times, oldest first, and every slot
         // starts at zero.
         val lengthMust: Int = 8
         val mMails: LongArray = LongArray(lengthMust)
         override fun onClick(v: View?) {
            /*开始记录时间*/
            System.arraycopy(mMails, 1, mMails, 0, mMails.size - 1)
            // Shifting left and then appending leaves index 0 holding the tap from seven taps
            // before this one. Example: eight taps at 1000, 1500 and so on up to 4500 ms give 4500
            // - 1000 = 3500, which is under 5000, so the screen opens. Before eight taps the
            // oldest slot is still 0, and uptimeMillis counts from boot, so the span is normally
            // far above 5000.
            mMails[mMails.size - 1] = SystemClock.uptimeMillis()
            //判断数组的第一个与最后一个的时间
            if (mMails[mMails.size - 1] - mMails[0] < 5000) {
               //输入完成后数据清空
               for (i in 0..7) {
                  // Zeroing every slot means the next opening needs a fresh run of eight quick
                  // taps.
                  mMails[i] = 0
               }
               startActivity(Intent(this@CommonSettingActivity,ReleaseDebugActivity::class.java))
            }
         }
      })

      val switchAutoDeleteCaptureData = findViewById<SwitchView>(R.id.switch_auto_delete_capture_data)
      // The key includes the user id, so each user keeps a separate value.
      val key = "${UserCenter.getInstance().userId}-auto_delete_capture_data"
      // The switch shows off when nothing is stored for this user.
      switchAutoDeleteCaptureData.setChecked(SPUtils.get(key, false) as Boolean)
      // The new state is saved before it is reported, and the report sends 1 for on and 0 for off.
      switchAutoDeleteCaptureData.setOnCheckedChangeListener { view, checked ->
         SPUtils.put(key, checked)
         DigHelper.getInstance().reportCommonSettingToggleClick("采集原始数据本地清理", if(checked) 1 else 0)
      }
   }

   // Logs the tree of the app's storage directories in the background, then shares the log.
   fun shareFileTree() {
      val dialog = CommonLoadingDialog(this)
      // The dialog can't be cancelled, so it stays up until the posted block below dismisses it.
      dialog.setCancelable(false)
      dialog.show()
      runLoggedSafely {
         // External directories can be null, for example when storage is unavailable, and then
         // their section is left out of the log.
         getExternalFilesDir(null)?.let {
            RsLog.logDefault("\n")
            RsLog.logDefault("------------------------ExternalFilesDir---------------------")
            FileUtils2.printTree("", it)
            RsLog.logDefault("-------------------------------------------------------------")
         }
         externalCacheDir?.let {
            RsLog.logDefault("\n")
            RsLog.logDefault("------------------------ExternalCacheDir---------------------")
            FileUtils2.printTree("", it)
            RsLog.logDefault("-------------------------------------------------------------")
         }
         filesDir?.let {
            RsLog.logDefault("\n")
            RsLog.logDefault("------------------------filesDir---------------------")
            FileUtils2.printTree("", it)
            RsLog.logDefault("-------------------------------------------------------------")
         }
         cacheDir?.let {
            RsLog.logDefault("\n")
            RsLog.logDefault("------------------------cacheDir---------------------")
            FileUtils2.printTree("", it)
            RsLog.logDefault("-------------------------------------------------------------")
         }
         // Sharing waits for this two-second pause after the last tree is logged.
         Thread.sleep(2000)
         // Share and dismiss run together in the posted block, so the dialog closes right after
         // shareLog returns.
         postWrapped {
            ShareLogUtils.shareLog(this@CommonSettingActivity)
            dialog.dismiss()
         }
      }
   }
}
