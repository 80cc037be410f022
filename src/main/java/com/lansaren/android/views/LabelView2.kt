/*
 * Inflates a marker with a name, edit and delete icons and a background, and shows those three
 * extras only while select is true. Tapping the name reports onSelect, and tapping the icons
 * reports onEdit or delete, each through SafeClickListener. The listeners read labelId and
 * clickListener only when tapped, so both can be assigned after construction. onTouchEvent returns
 * false, so touches on the frame itself are not consumed and pass to the parent.
 */
package com.lansaren.android.views

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.lansaren.android.render.R
import com.lansaren.android.utils.SafeClickListener

class LabelView2(context: Context) : FrameLayout(context) {

    var select: Boolean = false
        set(value) {
            field = value
            if (field){

                findViewById<ImageView>(R.id.iv_edit).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
                findViewById<View>(R.id.view_bg).visibility = View.VISIBLE
            } else {
                // GONE rather than INVISIBLE, so the hidden icons and background take no space in
                // the layout.
                findViewById<ImageView>(R.id.iv_edit).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
                findViewById<View>(R.id.view_bg).visibility = View.GONE
            }
        }
    var clickListener:ClickListener? = null

    var labelName: String = ""
        set(value) {
            field = value
            findViewById<TextView>(R.id.tv_name).text = value
        }


    var labelId: String = ""

    init {
        LayoutInflater.from(context).inflate(R.layout.render_layout_tag, this, true)

        findViewById<View>(R.id.iv_edit).setOnClickListener(object:SafeClickListener(){
            override fun onSafeClick(v: View) {
                clickListener?.onEdit(labelId)
            }
        })

        findViewById<View>(R.id.iv_delete).setOnClickListener(object:SafeClickListener(){
            override fun onSafeClick(v: View) {
                clickListener?.delete(labelId)
            }
        })

        findViewById<View>(R.id.fl_name).setOnClickListener(object:SafeClickListener(){
            override fun onSafeClick(v: View) {
                clickListener?.onSelect(labelId)
            }
        })

    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return false
    }

    // anchors the view's bottom center at the given point
    fun setPosition(x: Float, y: Float){
        // The integer halving truncates: with width 80 and height 40, the point (200, 300) gives x
        // = 160 and y = 260, and a width of 81 still subtracts 40.
        setX(x - width/2)
        setY(y - height)
    }


    interface ClickListener{
        fun onEdit(labelId: String)
        fun onSelect(labelId:String)
        fun delete(labelId: String)
    }

}
