/*
 * Hosts the first Osc shooting guide page by placing OscShootGuide0_0 into the shared parent
 * layout's page container through the child fragment manager.
 */
package com.lansaren.android.module.pan.guide

import android.view.View
import com.lansaren.android.module.pan.R
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.utils.SafeClickListener

class OscShootGuideParentFragment0 : BaseFragment() {

    override fun layoutRes(): Int {
        return R.layout.pan_layout_fragment_shoot_guide_parent
    }

    override fun onViewModelAvailable(view: View) {
        // Giving the root a click listener makes it clickable, so taps on the overlay are consumed
        // instead of reaching views underneath.
        view.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {

            }
        })
        childFragmentManager.beginTransaction()
            .replace(R.id.page_container, OscShootGuide0_0())
            .commitAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
