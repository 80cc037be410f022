/*
 * Starts the pan shooting guide by launching PanShootGuideRotateActivity for a result and, when
 * that activity returns the agreed result code, placing the PanShootGuide0_2 video page into its
 * page container.
 */
package com.lansaren.android.module.pan.guide

import android.content.Intent
import android.view.View
import com.lansaren.android.module.pan.PanShootActivityStarter
import com.lansaren.android.module.pan.R
import com.lansaren.android.structure.activity.BaseFragment

class PanShootGuideParentFragment0 : BaseFragment() {

    override fun layoutRes(): Int {
        return R.layout.pan_layout_fragment_shoot_guide_parent
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // requestCode is not checked, so any launch from this fragment that returns this result
        // code triggers the swap.
        super.onActivityResult(requestCode, resultCode, intent)
        // custom result code that asks to show the full screen guide
        if (resultCode == PanShootActivityStarter.SHOULD_FINISH_REQUEST_CODE){
            childFragmentManager.beginTransaction()
                .replace(R.id.page_container, PanShootGuide0_2())
                .commitAllowingStateLoss()
        }
    }

    override fun onViewModelAvailable(view: View) {
        val intent = Intent(requireContext(), PanShootGuideRotateActivity::class.java)
        intent.putExtra("shootGuide", true)
        // The request code is the intent's hash, so it can differ between launches, and it is
        // never compared when the result comes back.
        startActivityForResult(intent, intent.hashCode())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
