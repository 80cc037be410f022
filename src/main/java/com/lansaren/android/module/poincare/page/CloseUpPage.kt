/*
 * Shows a close-up preview and its control bar, and wires both to CloseUpViewModel in an
 * intent/state loop. Taps on the control bar become intents. The view model answers with view data
 * carrying a bitmap for the preview, and with view state carrying an index that both views read.
 * The page starts the flow by sending StartCloseUp once the base class reports the view model
 * available.
 */
package com.lansaren.android.module.poincare.page

import android.os.Bundle
import android.view.View
import com.lansaren.android.module.material.view.CloseUpControl
import com.lansaren.android.module.material.view.CloseUpControlView
import com.lansaren.android.module.poincare.R
import com.lansaren.android.module.poincare.view.CloseUpPreviewView
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.BasePage
import com.ellario.android.viewmodel2.poincare.closeup.CloseUpViewData
import com.ellario.android.viewmodel2.poincare.closeup.CloseUpViewEvent
import com.ellario.android.viewmodel2.poincare.closeup.CloseUpViewIntent
import com.ellario.android.viewmodel2.poincare.closeup.CloseUpViewModel
import com.ellario.android.viewmodel2.poincare.closeup.CloseUpViewState

class CloseUpPage : BasePage<CloseUpViewModel, CloseUpViewState, CloseUpViewData, CloseUpViewEvent, CloseUpViewIntent>() {

    override fun createViewModel(): CloseUpViewModel {
        return CloseUpViewModel(this.getFragmentModuleScope(), this)
    }

    override fun renderData(viewData: CloseUpViewData) {
        // A null bitmap leaves whatever image the preview already shows.
        viewData.bitmap?.apply {
            requireView().findViewById<CloseUpPreviewView>(R.id.preview).setImageBitmap(this)
        }
    }

    override fun renderState(viewState: CloseUpViewState) {
        // The same index drives both views: the control refreshes from it, and the preview hides
        // its lines only when the index equals 2, so any other value, such as 0 or 1, shows them.
        val value = viewState.index
        requireView().findViewById<CloseUpControlView>(R.id.closeupControl).apply {
            refreshState(value)
        }
        requireView().findViewById<CloseUpPreviewView>(R.id.preview).run {
            setLinesVisible(value != 2)
        }
    }

    override fun handleEvent(viewEvent: CloseUpViewEvent) {
    }

    override fun layoutRes(): Int = R.layout.poincare_layout_fragment_closeup

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<CloseUpControlView>(R.id.closeupControl).apply {
            // Only CLOSE, CANCEL, SAVE and SHOOT send an intent; any other control value falls
            // into the empty else branch and is ignored.
            setCallback { iv ->
                when (iv) {
                    CloseUpControl.CLOSE -> {
                        sendIntent(CloseUpViewIntent.CloseUpPageFinish)
                    }
                    CloseUpControl.CANCEL -> {
                        sendIntent(CloseUpViewIntent.CloseUpCancel)
                    }
                    CloseUpControl.SAVE -> {
                        sendIntent(CloseUpViewIntent.CloseUpSave)
                    }
                    CloseUpControl.SHOOT -> {
                        sendIntent(CloseUpViewIntent.CloseUpShoot)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    override fun onViewModelAvailable(view: View) {
        super.onViewModelAvailable(view)
        // Starts the close-up flow each time the base class reports the view model available,
        // after super has run.
        sendIntent(CloseUpViewIntent.StartCloseUp)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
