/*
 * Opens URL spans tapped in a TextView in WebViewActivity. A press selects the span under the
 * finger, the release opens it and sets the flag that isLinkClicked reports, and touches off a
 * link clear the selection and go to LinkMovementMethod.
 */
package com.lansaren.dimensionplus.utils

import android.content.Context
import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView
import com.lansaren.dimensionplus.activity.WebViewActivity

class RsWebLinkMethod constructor(private val context: Context) : LinkMovementMethod() {

    /**
     * Reset on each press and set when a release opens a link.
     */
    private var linkClicked = false

    companion object {
        /**
         * Created once with the first context passed; later calls return it and ignore their
         * context.
         */
        private var instance: RsWebLinkMethod? = null
        fun getInstance(context: Context): RsWebLinkMethod? {
            if (instance == null) {
                instance = RsWebLinkMethod(context)
            }
            return instance
        }
    }

    fun isLinkClicked(): Boolean {
        return linkClicked
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            if (action == MotionEvent.ACTION_DOWN) {
                linkClicked = false
            }
            // Converts the touch point to text layout coordinates by removing padding and adding
            // scroll, then finds the character offset under it.
            var x = event.x
            var y = event.y
            x -= widget.totalPaddingLeft.toFloat()
            y -= widget.totalPaddingTop.toFloat()
            x += widget.scrollX.toFloat()
            y += widget.scrollY.toFloat()
            val layout = widget.layout
            val line = layout.getLineForVertical(y.toInt())
            val off = layout.getOffsetForHorizontal(line, x)
            val links = buffer.getSpans(off, off, URLSpan::class.java)
            if (links.size == 0) {
                Selection.removeSelection(buffer)
            } else {
                when (action) {
                    MotionEvent.ACTION_DOWN -> Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]))
                    MotionEvent.ACTION_UP -> {
                        WebViewActivity.startWebViewActivity(context, links[0].url, null, false, false)
                        linkClicked = true
                    }
                }
                // Consuming down and up on a link keeps LinkMovementMethod's own handling from
                // also running.
                return true
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
