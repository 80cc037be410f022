/*
 * Shows a bottom sheet hosted in an activity. The show() function starts this activity from the
 * application context and passes the DialogConfig as a serializable extra. Both onCreate and
 * onNewIntent read that extra, build a CommonBottomDialog from it and show it in the layout's
 * BottomViewContainer. If there is no config, the task finishes at once. Clicks on the listed ids,
 * or Back when the config allows outside-tap cancel, first dismiss the container's current view
 * and then finish the task.
 */
package com.lansaren.dimensionplus.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lansaren.android.base.RsBase
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.base.BaseDialogActivity
import com.lansaren.dimensionplus.mine.view.AbstractBottomView
import com.lansaren.dimensionplus.mine.view.BottomViewContainer

/**
 * 底部弹窗dialog，由activity承载
 */
class RsDialogActivity : BaseDialogActivity() {
    /**
     * Holds the config of the sheet being shown; it is replaced on each new intent and is null
     * when the intent carried none.
     */
    private var dialogConfig: DialogConfig? = null

    companion object {
        fun show(dialogConfig: DialogConfig) {
            val intent = Intent(RsBase.getContext(), RsDialogActivity::class.java)
            // This flag is needed because the activity is started from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("DialogConfig", dialogConfig)
            RsBase.getContext().startActivity(intent)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_activity_rs_dialog)
        handleIntent()
    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Updating the stored intent makes handleIntent read the new extras rather than the launch
        // ones.
        setIntent(intent)
        handleIntent()
    }

    override fun onBackPressed() {
        // Back is ignored unless the config allows outside-tap cancel; super is not called, so the
        // default finish never happens.
        if (dialogConfig?.getCanceledOnTouchOutside() == true) dismiss()
    }

    private fun handleIntent() {
        val config = intent.getSerializableExtra("DialogConfig") as DialogConfig?
        dialogConfig = config
        if (config != null) {
            //展示dialog
            val bottomView = CommonBottomDialog().apply {
                setConfig(config)
            }
            setupCallbacks(bottomView)
            val bottomViewContainer = findViewById<BottomViewContainer>(R.id.bottomViewContainer)
            bottomView.show(bottomViewContainer)
        } else {
            //没有配置
            intent.getStringExtra("key_type")
            finishTask()
        }
    }

    private fun setupCallbacks(bottomView: AbstractBottomView) {
        bottomView.callback = object : AbstractBottomView.Callback {
            override fun onItemClick(view: View?, id: Int) {
                when (id) {
                    com.calroto.android.R.id.btn_left,
                    com.calroto.android.R.id.btn_right,
                    com.calroto.android.R.id.btn_close,
                    com.calroto.android.R.id.txt_msg,
                    com.calroto.android.R.id.txt_title -> dismiss()
                    else -> {
                    }
                }
            }

            override fun onDismiss(fromUser: Boolean) {
                // A user dismissal finishes the task directly, without going through the
                // container.
                if (fromUser) finishTask()
            }
        }
    }

    private fun dismiss() {
        val bottomViewContainer = findViewById<BottomViewContainer>(R.id.bottomViewContainer)
        // Without a container the task finishes at once; otherwise it finishes only after
        // dismissCurrent calls back.
        if (bottomViewContainer == null) {
            finishTask()
        } else {
            bottomViewContainer.dismissCurrent { finishTask() }
        }
    }
}
