/*
 * Hosts the second Osc shooting guide page, OscShootGuide1_0, in the shared parent layout, with
 * its page container made transparent so the screen behind it stays visible.
 */
package com.lansaren.android.module.pan.guide

import android.graphics.Color
import android.view.View
import com.lansaren.android.module.pan.R
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.utils.SafeClickListener

class OscShootGuideParentFragment1 : BaseFragment() {
    override fun layoutRes(): Int {
        return R.layout.pan_layout_fragment_shoot_guide_parent
    }

    override fun onViewModelAvailable(view: View) {
        // Makes the root clickable so taps stop at this overlay rather than reaching the views
        // beneath.
        view.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {

            }
        })
        findViewById<View>(R.id.page_container).setBackgroundColor(Color.parseColor("#00000000"))
        childFragmentManager.beginTransaction()
            .replace(R.id.page_container, OscShootGuide1_0())
            .commitAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
