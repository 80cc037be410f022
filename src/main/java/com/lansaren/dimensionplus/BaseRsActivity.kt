/*
 * Base activity that inflates the subclass layout, can draw under a light status bar and push a
 * chosen view down by the status bar height, and then reacts to invite-code bind results.
 * Subclasses must supply getLayoutId and may override initView, isStatusBarLayout and
 * getStatusBarTargetId. Each instance observes the shared bind result from ActivityVModel and
 * hands it to handleActivityBind, which shows either a toast or a dialog.
 */
package com.lansaren.dimensionplus

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lansaren.android.structure.activity.BaseActivity
import com.lansaren.android.utils.StatusBarUtils
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.model.ActivityBindModel
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.vmodel.ActivityVModel
import com.lansaren.dimensionplus.widget.ActivityDialog

abstract class BaseRsActivity : BaseActivity() {
    lateinit var rootView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent, so the layout's root layout parameters are not applied until
        // setContentView adds the view.
        rootView = LayoutInflater.from(this).inflate(getLayoutId(), null)

        // Light status bar icons require API 23, so both flags are set only there; fullscreen
        // layout lets content extend under the status bar.
        if (isStatusBarLayout() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        setContentView(rootView)
        // The margin is added only when a target id is given, the view exists and its params
        // support margins; otherwise content may sit under the status bar.
        if (isStatusBarLayout()) {
            val id = getStatusBarTargetId()
            if (id != null) {
                val contentContainer = findViewById<ViewGroup>(id)
                if (contentContainer != null) {
                    val layoutParams = contentContainer.layoutParams
                    if (layoutParams is ViewGroup.MarginLayoutParams) {
                        layoutParams.topMargin = StatusBarUtils.getStatusBarHeight(this)
                    }
                }
            }
        }
        initView()
        // Uses this activity as lifecycle owner, so results are handled only while it is active.
        ActivityVModel.activityBindResult.observe(this) { model -> handleActivityBind(this, model) }
    }


    open fun initView() {

    }

    abstract fun getLayoutId(): Int

    open fun isStatusBarLayout(): Boolean {
        return true
    }

    open fun getStatusBarTargetId(): Int? {
        return null
    }


    companion object {
        @JvmStatic
        fun handleActivityBind(activity: BaseRsActivity, model: ActivityBindModel?) {
            model ?: return
            if (model.message.isNotEmpty()) {
                ActivityVModel.clearActivityBindResult()
                ToastUtil.showShortMessage(model.message)
                DigHelper.getInstance().reportInviteCodeRecognizeResultExpose(activity.javaClass.name, model.shareCode, "0",model.activityCode)
            } else if (model.title.isNotEmpty()) {
                ActivityVModel.clearActivityBindResult()
                val dialog = ActivityDialog(activity, model)
                dialog.show2()
                DigHelper.getInstance().reportInviteCodeRecognizeResultExpose(activity.javaClass.name, model.shareCode, "1",model.activityCode)
            }
        }
    }

}
