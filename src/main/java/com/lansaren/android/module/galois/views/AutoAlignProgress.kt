/*
 * Dialog with a milestone progress bar whose steps are pushed by callers such as
 * AlignProgressTimer. The three node labels and the content text are read only once, when the
 * content view is created, so they must be assigned before that. Any that are still null keep
 * their layout values.
 */
package com.lansaren.android.module.galois.views

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lansaren.android.module.galois.R
import com.lansaren.android.postWrapped
import com.lansaren.android.widget.RsDialog

// 两阶段对齐的进度框
class AutoAlignProgress protected constructor(context: Context) : RsDialog(context) {
    /**
     * Only assigned in onContentViewCreated, so the show methods rely on the content view already
     * existing when their wrapped block runs.
     */
    lateinit var progressBar: MilestoneProgressBar
    var nodeLeftText: String? = null
    var nodeCenterText: String? = null
    var nodeRightText: String? = null
    var contentText: String? = null


    /**
     * Moves to the first milestone and restarts the loading animation; the second stage does the
     * same at 51.
     */
    fun showOneToTwoProgress() {
        postWrapped {
            progressBar.progress = 1F
            progressBar.invalidate()
            progressBar.startLoading()
        }
    }

    fun showTwoToThreeProgress() {
        postWrapped {
            progressBar.progress = 51F
            progressBar.invalidate()
            progressBar.startLoading()
        }
    }

    /**
     * Unlike the earlier stages, this one jumps to 99 without calling startLoading.
     */
    fun showFinishAlignProgress() {
        postWrapped {
            progressBar.progress = 99F
            progressBar.invalidate()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.galois_layout_dialog_auto_align_progress
    }

    /**
     * Labels are set only when non-null, so passing null keeps whatever text the layout defines.
     */
    override fun onContentViewCreated(view: View) {
        progressBar = view.findViewById(R.id.progress)

        nodeLeftText?.let {
            view.findViewById<TextView>(R.id.node_left).text = it
        }
        nodeCenterText?.let {
            view.findViewById<TextView>(R.id.node_center).text = it
        }
        nodeRightText?.let {
            view.findViewById<TextView>(R.id.node_right).text = it
        }

        contentText?.let {
            view.findViewById<TextView>(R.id.tv_content).text = it
        }
    }
}
