/*
 * Shows a dialog whose isCancelable answers false. It has a milestone progress bar and three
 * checkboxes, which advance through three stages. The views are looked up in onContentViewCreated,
 * so the stage methods must run only after that. Stages one and two post their changes through
 * postWrapped and call startLoading. Stage three sets the views directly on the calling thread.
 */
package com.lansaren.android.module.galois.dialogs

import android.content.Context
import android.view.View
import android.widget.CheckBox
import androidx.annotation.LayoutRes
import com.lansaren.android.module.galois.R
import com.lansaren.android.postWrapped
import com.lansaren.android.view.MilestoneProgressBar
import com.lansaren.android.widget.RsDialog

class AlignProgressDialog : RsDialog {

    constructor(context: Context) : super(context)

    @LayoutRes
    override fun getLayoutId(): Int =
            R.layout.base_layout_dialog_align_progress

    public override fun isCancelable(): Boolean {
        return false
    }

    private lateinit var progressBar: MilestoneProgressBar
    private lateinit var checkboxLeft: CheckBox
    private lateinit var checkboxCenter: CheckBox
    private lateinit var checkboxRight: CheckBox

    override fun onContentViewCreated(view: View) {
        // The bar is found through the dialog's own findViewById, while the checkboxes are found
        // in the inflated content view.
        progressBar = findViewById(R.id.milestoneProgressView)
        checkboxLeft = view.findViewById(R.id.milestoneTvLeft)
        checkboxCenter = view.findViewById(R.id.milestoneTvCenter)
        checkboxRight = view.findViewById(R.id.milestoneTvRight)
    }

    /**
     * Each stage also checks every earlier box, so calling a later stage alone still shows all the
     * milestones before it as done.
     */
    fun showStageOne() {
        postWrapped {
            checkboxLeft.isChecked = true
            progressBar.progress = 1f
            progressBar.invalidate()
            progressBar.startLoading()
        }
    }

    fun showStageTwo() {
        postWrapped {
            checkboxLeft.isChecked = true
            checkboxCenter.isChecked = true
            progressBar.progress = 51f
            progressBar.invalidate()
            progressBar.startLoading()
        }
    }

    /**
     * This stage has no postWrapped, so it must be called on the main thread. Unlike the earlier
     * stages, it does not call startLoading.
     */
    fun showStageThree() {
        progressBar.progress = 99f
        progressBar.invalidate()
        checkboxLeft.isChecked = true
        checkboxCenter.isChecked = true
        checkboxRight.isChecked = true
    }
}
