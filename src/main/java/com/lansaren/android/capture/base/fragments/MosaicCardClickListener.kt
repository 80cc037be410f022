/*
 * SafeClickListener subclass whose click handler casts the view to CardView, throwing
 * ClassCastException for any other view.
 */
package com.lansaren.android.capture.base.fragments

import android.view.View
import androidx.cardview.widget.CardView
import com.lansaren.android.utils.SafeClickListener

class MosaicCardClickListener : SafeClickListener() {
    override fun onSafeClick(v: View) {
        val cv = v as CardView
    }
}
