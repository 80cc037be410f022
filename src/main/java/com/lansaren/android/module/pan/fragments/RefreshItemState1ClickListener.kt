/*
 * On click, refreshes the fragment's view first and then sets its item state to 1 with false.
 */
package com.lansaren.android.module.pan.fragments

import android.view.View

internal class RefreshItemState1ClickListener(
    private val frag: BaseShootFrag
) : View.OnClickListener {
    
    override fun onClick(v: View?) {
        frag.refreshView()
        frag.setItemState(1, false)
    }
}
