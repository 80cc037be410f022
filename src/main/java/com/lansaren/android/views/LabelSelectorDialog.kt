/*
 * Shows a bottom sheet of selectable label chips that are read from FlowLayout rows in the layout,
 * and reports the chosen integer tag through SelectListener. selectedTag holds the choice, and -1
 * means none. Chip clicks and setSelectedTag both update it, then refreshSelection highlights the
 * matching chip and updateOkButton enables the OK button only for a positive tag. Pressing OK
 * reports a positive tag, and both OK and close dismiss the sheet through dismiss2.
 */
package com.lansaren.android.views

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.children

import com.lansaren.android.render.R
import com.lansaren.dimensionplus.mine.feedback.FlowLayout
import com.lansaren.android.widget.RsDialog

class LabelSelectorDialog(context: Context) : RsDialog(context) {
    private var selectedTag: Int = -1
    val labelViews = ArrayList<View>()

    var tagText: String = ""
    var selectListener: SelectListener? = null

    override fun getThemeStyle(): Int {
        return R.style.BottomInDialogStyle
    }

    override fun getLayoutId(): Int = R.layout.view_label_selector


    override fun onContentViewCreated(contentView: View) {
        // initLabels ends with refreshSelection, so a tag set through setSelectedTag before the
        // content existed gets highlighted here.
        initLabels()
        findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            if (selectedTag > 0){
                selectListener?.onSelect(selectedTag)
            }
            dismiss2()
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss2() }
        // Must run after setOnClickListener, because setting a listener makes the button clickable
        // again and this resets it to match the selection.
        updateOkButton()
    }


    fun initLabels(){
        val root = findViewById<ViewGroup>(R.id.root_layout)
        for (v in root.children) {
            if (v is FlowLayout){
                v.children.forEach {
                    // Only direct children of FlowLayouts that sit directly under root_layout and
                    // have a non-empty tag become chips. Their tags must be integer text, or toInt
                    // throws.
                    if (!it.tag?.toString().isNullOrEmpty()){
                        labelViews.add(it)
                    }
                }
            }
        }

        labelViews.forEach{
            it.setOnClickListener { v ->
                selectedTag = it.tag.toString().toInt()
                refreshSelection()
                updateOkButton()
            }
        }

        refreshSelection()
    }

    fun setSelectedTag(labelTag: Int) {
        selectedTag = labelTag
        refreshSelection()
        // This runs before the content view exists, because labelViews is then empty and the OK
        // button cannot be looked up yet.
        if (hasContentView()) {
            updateOkButton()
        }
    }

    fun refreshSelection(){
        labelViews.forEach{
            it.isSelected = false
        }
        // Only the first chip whose tag equals selectedTag is highlighted. For -1, no chip matches
        // and all chips stay unselected.
        val selected = labelViews.firstOrNull{ it.tag?.toString()?.toInt() == selectedTag }
        selected?.isSelected = true

    }

    fun updateOkButton() {
        val okBtn = findViewById<TextView>(R.id.btn_ok)
        if (selectedTag > 0){
            okBtn.isClickable = true
            okBtn.isFocusable = true
            okBtn.alpha = 1f

        } else {
            okBtn.isClickable = false
            okBtn.isFocusable = false
            // A tag of 0 or below counts as no selection, so the OK button is dimmed and ignores
            // taps.
            okBtn.alpha = 0.3f
        }

    }

    interface SelectListener {
        fun onSelect(label: Int)
    }

    override fun isCanceledOnTouchOutside() = true

    override fun getGravity() = Gravity.BOTTOM


}
