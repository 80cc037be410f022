/*
 * Activity used as an alert host. The companion alert methods start it from the application
 * context, and onCreate shows either a tip dialog or a simple confirm dialog, each of which
 * finishes the activity when done.
 */
package com.lansaren.dimensionplus.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.lansaren.android.model.TipDataModel
import com.lansaren.android.base.RsBase

class AlertActivity : AppCompatActivity() {
    companion object {
        @JvmStatic
        fun alert(title: String = "注意", msg: String) {
            val i = Intent(RsBase.getContext(), AlertActivity::class.java)
            // NEW_TASK is required because the start comes from a non-activity context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            i.putExtra("title", title)
            i.putExtra("msg", msg)
            RsBase.getContext().startActivity(i)
        }

        fun alert(tipDataModel: TipDataModel) {
            val i = Intent(RsBase.getContext(), AlertActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            i.putExtra("tipModel", tipDataModel)
            RsBase.getContext().startActivity(i)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity window itself takes no touches and watches outside ones, leaving
        // interaction to the dialog.
        window.addFlags( WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH)
        // A tipModel extra takes priority. Without it, the title and msg extras are used, and
        // missing values become empty strings in showSimpleAlert.
        val tipDataModel: TipDataModel? = intent.getParcelableExtra("tipModel")
        if (tipDataModel == null) {
            showSimpleAlert(intent.getStringExtra("title"), intent.getStringExtra("msg"))
        } else {
            showTipDialog(tipDataModel)
        }
    }

    fun showTipDialog(tipDataModel: TipDataModel) =
        DialogHandler.showTipDialog(this, tipDataModel) { finishSelf() }

    fun showSimpleAlert(title: String?, msg: String?) =
        DialogHandler.showConfirmDialog(this, title ?: "", msg ?: "") { finishSelf() }

    fun finishSelf() {
        // On API 21 and above, the task started with NEW_TASK is removed as well; older versions
        // only finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) finishAndRemoveTask()
        else finish()
    }

}
