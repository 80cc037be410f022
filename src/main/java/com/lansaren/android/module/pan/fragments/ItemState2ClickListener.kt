/*
 * On any click, sets the fragment's item state to 2 with the flag false.
 */
package com.lansaren.android.module.pan.fragments

import android.view.View

internal class ItemState2ClickListener(
    private val frag: BaseShootFrag
) : View.OnClickListener {
    
    override fun onClick(v: View?) {
        frag.setItemState(2, false)
    }
}
