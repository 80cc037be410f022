/*
 * Offers a choice between sorting by modify time and by create time, coloring the current
 * SortOption's choice blue and the other black. Tapping an option runs its callback, if one was
 * set, and then closes the dialog; tapping the root view only closes it. The setters return the
 * dialog itself, so both callbacks can be set in one chained call.
 */
package com.lansaren.dimensionplus.fragments

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lansaren.android.manage.project.SortOption
import com.lansaren.android.manage.project.SortOption.SortBy
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R

class SortProjectDialog(context: Context, private val sortOption: SortOption) :
        RsDialog(context) {

    /**
     * Both callbacks stay null until set, in which case tapping that option only dismisses the
     * dialog.
     */
    private var modifyTimeCallback: (() -> Unit)? = null
    private var createTimeCallback: (() -> Unit)? = null

    private fun onModifyTimeClick(view: View) {
        modifyTimeCallback?.invoke()
        dismiss2()
    }

    private fun onCreateTimeClick(view: View) {
        createTimeCallback?.invoke()
        dismiss2()
    }

    private fun onDismissClick(view: View) {
        dismiss2()
    }

    fun setModifyTimeCallback(callback: () -> Unit): SortProjectDialog {
        this.modifyTimeCallback = callback
        return this
    }

    fun setCreateTimeCallback(callback: () -> Unit): SortProjectDialog {
        this.createTimeCallback = callback
        return this
    }

    override fun onContentViewCreated(view: View) {
        val modifyTimeView = findViewById<TextView>(R.id.sort_by_modify_time)
        val createTimeView = findViewById<TextView>(R.id.sort_by_create_time)
        val selectedColor = context.resources.getColor(R.color.rs_color_blue)
        val unselectedColor = context.resources.getColor(R.color.rs_color_black)
        // For any other sortBy value, both entries keep the text color from the layout.
        when (sortOption.sortBy) {
            SortBy.MODIFY_TIME -> {
                modifyTimeView.setTextColor(selectedColor)
                createTimeView.setTextColor(unselectedColor)
            }
            SortBy.CREATE_TIME -> {
                modifyTimeView.setTextColor(unselectedColor)
                createTimeView.setTextColor(selectedColor)
            }
            else -> {}
        }
        modifyTimeView.setOnClickListener(::onModifyTimeClick)
        createTimeView.setOnClickListener(::onCreateTimeClick)
        // The root view serves as the dismiss area; taps on the two option views go to their own
        // listeners and do not reach it.
        view.setOnClickListener(::onDismissClick)
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_sort_project
    }

    override fun getDimAmount(): Float {
        return 0.0f
    }

    override fun getThemeStyle(): Int {
        return R.style.SortProjectDialogStyle
    }
}
