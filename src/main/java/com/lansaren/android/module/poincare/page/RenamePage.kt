/*
 * Hosts a ProjectCreateFrag child inside a page driven by RenameViewModel. When the view is
 * created, it passes the device type from its own arguments down to the child, adds the child only
 * once, and registers a back handler that asks the view model for the shoot page. A FinishEvent
 * from the view model closes the whole activity.
 */
package com.lansaren.android.module.poincare.page

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import com.lansaren.android.capture.base.fragments.ProjectCreateFrag
import com.lansaren.android.module.poincare.R
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.BasePage
import com.ellario.android.viewmodel2.poincare.renameview.RenameViewData
import com.ellario.android.viewmodel2.poincare.renameview.RenameViewEvent
import com.ellario.android.viewmodel2.poincare.renameview.RenameViewIntent
import com.ellario.android.viewmodel2.poincare.renameview.RenameViewModel
import com.ellario.android.viewmodel2.poincare.renameview.RenameViewState

class RenamePage : BasePage<RenameViewModel, RenameViewState, RenameViewData, RenameViewEvent, RenameViewIntent>() {
    private val backPressedCallback: OnBackPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showShootPage()
            }
        }
    }

    private fun showShootPage() {
        sendIntent(RenameViewIntent.ShowShootPage)
    }

    override fun createViewModel(): RenameViewModel {
        return RenameViewModel(this.getFragmentModuleScope(), this)
    }

    override fun renderState(viewState: RenameViewState) {
    }

    override fun renderData(viewData: RenameViewData) {
    }

    override fun handleEvent(viewEvent: RenameViewEvent) {
        // Only FinishEvent is handled; it finishes the host activity, not just this fragment.
        when (viewEvent) {
            is RenameViewEvent.FinishEvent -> requireActivity().finish()
        }
    }

    override fun layoutRes(): Int = R.layout.poincare_layout_fragment_rename

    override fun onDestroyView() {
        backPressedCallback.remove()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The value is -1 only when there is no arguments bundle at all; a bundle without the key
        // yields 0 from getInt.
        val type = arguments?.getInt("DEVICE_TYPE") ?: -1
        val frag = ProjectCreateFrag().apply {
            val bundle = Bundle()
            bundle.putInt("DEVICE_TYPE", type)
            // Set to false for the child, while this page registers its own backPressedCallback
            // below.
            bundle.putBoolean("ADD_PRESS_CALLBACK", false)
            arguments = bundle
        }
        // A new child is built every time, but it is added only when none with this tag exists, so
        // a child already held by the fragment manager is kept and not duplicated.
        if (childFragmentManager.findFragmentByTag("ProjectCreateFrag") == null) {
            childFragmentManager.beginTransaction().add(R.id.content_container, frag, "ProjectCreateFrag").commit()
        }

        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            backPressedCallback
        )
    }
}
