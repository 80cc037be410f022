/*
 * Overlays one LabelView2 marker for each LabelInfo that has a screen point, and keeps each marker
 * in viewByLabel so that later updateTags calls only move existing markers instead of creating new
 * ones. Assigning labelList runs updateTags, and clearLabels removes every child and then rebuilds
 * the markers from the current list. Selection is shared state: a marker's onSelect marks it and
 * deselects the previous selectedView, and a down touch that reaches the page itself clears the
 * selection. Edit and delete taps go to the OperateCallBack passed to setOperateCallBack, if one
 * is set.
 */
package com.lansaren.android.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

import com.lansaren.android.base.Float2
import com.lansaren.android.model.LabelInfo

class LabelPage(context: Context, attrs: AttributeSet?)
    : FrameLayout(context, attrs) {
    var labelList: ArrayList<LabelInfo> = arrayListOf()
        set(value) {
            field = value
            // Every assignment refreshes the overlay, so new labels get markers and known ones
            // move to their current screen points.
            updateTags()
        }

    interface OperateCallBack {
        fun onEdit(labelId: String)
        fun delete(labelId: String)
    }

    /**
     * Keyed by LabelInfo as its equals/hashCode define it, so a label that compares equal to a
     * known one reuses that marker.
     */
    val viewByLabel:HashMap<LabelInfo,LabelView2> = HashMap()

    companion object {
        // label name id -> display name
        private val labelConvertMap: HashMap<Int, String> = hashMapOf<Int, String>().apply {
            put(164, "燃气表")
            put(165, "水表")
            put(167, "普通下水")
            put(168, "外墙开孔")
            put(169, "可视电话")
            put(200, "强电箱")
            put(201, "弱电箱")
            put(202, "排烟孔")
            put(203, "下水主管道")
            put(204, "暖气主管道")
            put(205, "燃气主管道")
        }

        fun getLabelConvert(): HashMap<Int, String> {
            return labelConvertMap
        }
    }



    fun clearLabels() {
        this.removeAllViews()
        viewByLabel.clear()
        updateTags()
    }


    fun updateTags() {
        for (label in labelList) {
            val contentView = viewByLabel[label]
            // A label without a screen point is skipped: no marker is created for it and an
            // existing marker is not moved.
            val labelPosition: Float2 = label.screenPoint?:continue
            if (contentView==null) {
                val tag = LabelView2(context).also {
                    it.labelId = label.id
                    it.select = false

                    viewByLabel[label] = it


                    // Ids missing from the map fall back to a fixed prefix followed by the number,
                    // so an id of 166 shows the prefix plus "166".
                    it.labelName = labelConvertMap[label.labelNameId]?:("未知" + label.labelNameId)
                    it.setPosition(labelPosition.x, labelPosition.y)
                    it.isClickable = true
                    it.isFocusable = true
                    it.clickListener = object : LabelView2.ClickListener{
                        override fun onEdit(labelId: String) {
                            operateCallBack?.onEdit(labelId)
                        }

                        override fun onSelect(labelId: String) {
                            it.select = true
                            if (selectedView!=null && selectedView !== it){
                                selectedView!!.select = false
                            }
                            selectedView = it
                        }

                        override fun delete(labelId: String) {
                            operateCallBack?.delete(labelId)
                        }



                    }
                }

                // The -2 values are WRAP_CONTENT for both width and height.
                this.addView(tag, -2, -2)
            } else {
                contentView.setPosition(
                    labelPosition.x, labelPosition.y
                )
            }
        }
    }

    private var selectedView:LabelView2? = null



    override fun onTouchEvent(event: MotionEvent): Boolean {
        // a touch on the page itself clears the current selection
        if (event.action == MotionEvent.ACTION_DOWN){
            if (selectedView!=null){
                selectedView!!.select = false
            }
            selectedView = null
        }
        return super.onTouchEvent(event)
    }

    private var operateCallBack : OperateCallBack? = null
    fun setOperateCallBack(operateCallBack: OperateCallBack) {
        this.operateCallBack = operateCallBack
    }
}
