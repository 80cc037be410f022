package com.lansaren.dimensionplus.fragments

import android.view.View
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R

/**
 * Create-project page, a child of MainFragment. FlutterMainFragment looks it up among
 * MainFragment's children and closes the dialog it shows (device list, device notices) before it
 * routes to the device-found page. Only that part of the page is here: the dialog it shows is kept
 * in [dialog].
 */
class ProjectCreateFragment : BaseFragment() {

    /**
     * The dialog this page shows at the moment, if any.
     */
    var dialog: RsDialog? = null

    override fun layoutRes(): Int = R.layout.layout_fragment_project_create

    override fun onViewModelAvailable(contentView: View) {
    }

    /**
     * Closes the page's dialog; nothing happens when none is showing.
     */
    fun dismissDialog() {
        dialog?.dismissDialog()
        dialog = null
    }
}
