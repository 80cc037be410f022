/*
 * Non-cancelable, undimmed dialog that starts its ShootProgressBar when the content view is
 * created and stops it in dismiss2. The stop view runs onStopClick and then dismisses. Both edit
 * views run the private onEditClick.
 */
package com.lansaren.android.module.galois.views

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lansaren.android.module.galois.R
import com.lansaren.android.widget.RsDialog

@Deprecated("")
class ShootProgress protected constructor(context: Context) : RsDialog(context) {
    private var stopText: TextView? = null

    var onStopClick: (() -> Unit)? = null

    private var progressBar: ShootProgressBar? = null

    /**
     * Stopping first cancels the bar's timer before the dialog goes away.
     */
    override fun dismiss2() {
        progressBar?.stop()
        super.dismiss2()
    }

    override fun onContentViewCreated(view: View) {
        stopText = view.findViewById(R.id.tv_stop)
        stopText?.setOnClickListener { handleStopClick(it) }

        findView<View>(R.id.tv_edite_feature).setOnClickListener { handleEditClick(it) }
        findView<View>(R.id.iv_edit_feature).setOnClickListener { handleEditIconClick(it) }

        progressBar = view.findViewById(R.id.progress)
        progressBar?.start()
    }

    override fun getLayoutId() = R.layout.galois_layout_dialog_shoot_progress

    override fun isCancelable(): Boolean = false

    override fun getDimAmount(): Float = 0f


    private var onEditClick: (() -> Unit)? = null

    /**
     * The callback runs before dismissal, so it sees the dialog still showing.
     */
    private fun handleStopClick(view: View) {
        onStopClick?.invoke()
        dismiss2()
    }

    private fun handleEditClick(view: View) {
        onEditClick?.invoke()
    }

    private fun handleEditIconClick(view: View) {
        onEditClick?.invoke()
    }

}
