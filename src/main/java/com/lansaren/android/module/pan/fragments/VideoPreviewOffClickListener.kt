/*
 * On click, turns off video preview in the current pan shoot setting and pushes it back; nothing
 * happens when no setting is loaded.
 */
package com.lansaren.android.module.pan.fragments

import android.view.View
import com.lansaren.android.utils.SafeClickListener

class VideoPreviewOffClickListener(
    private val frag: PanShootFrag
) : SafeClickListener() {
    override fun onSafeClick(v: View) {

        frag.commonShootVModel.panShootSetting.value?.apply {
            videoPreviewEnable = false
            frag.commonShootVModel.updatePanShootSetting(this)
        }
    }

}
