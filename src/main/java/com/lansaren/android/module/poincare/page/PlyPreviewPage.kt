/*
 * Lets the user adjust a vertical range and two two-way switches for PlyPreviewViewModel. A back
 * button and a back press both ask for the shoot page. Each user change is turned into an intent.
 * View data comes back through renderData, which sets the range bar and forces both switches,
 * mapping each boolean onto switch dimension 2 or 3. Touches are offered first to the page's own
 * view when they fall inside its window bounds.
 */
package com.lansaren.android.module.poincare.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import com.lansaren.android.module.poincare.R
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.BasePage
import com.lansaren.android.ui.view.RangeSeekBar
import com.lansaren.android.ui.view.VerticalRangeSeekBar
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.android.view.DimensionSwitch
import com.ellario.android.viewmodel2.poincare.plypreview.PlyPreviewViewData
import com.ellario.android.viewmodel2.poincare.plypreview.PlyPreviewViewEvent
import com.ellario.android.viewmodel2.poincare.plypreview.PlyPreviewViewIntent
import com.ellario.android.viewmodel2.poincare.plypreview.PlyPreviewViewModel
import com.ellario.android.viewmodel2.poincare.plypreview.PlyPreviewViewState

class PlyPreviewPage : BasePage<PlyPreviewViewModel, PlyPreviewViewState, PlyPreviewViewData, PlyPreviewViewEvent, PlyPreviewViewIntent>() {
    /**
     * Lazy, so one instance is reused across view recreations; it is enabled from the start and
     * handles back presses while registered.
     */
    private val backPressedCallback: OnBackPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showShootPage()
            }
        }
    }

    private fun showShootPage() {
        sendIntent(PlyPreviewViewIntent.ShowShootPage)
    }

    override fun createViewModel(): PlyPreviewViewModel {
        return PlyPreviewViewModel(this.getFragmentModuleScope())
    }

    override fun renderState(viewState: PlyPreviewViewState) {
    }

    override fun renderData(viewData: PlyPreviewViewData) {
        // Applying the data is posted to the edge-enhancement switch's queue, so the values land
        // after work already pending on that view; if the view or the switch is missing, nothing
        // is posted and this data is dropped.
        view?.findViewById<DimensionSwitch>(R.id.switch_edgeEnhancement)?.post {
            applyViewData(viewData)
        }
    }

    private fun applyViewData(viewData: PlyPreviewViewData) {
        requireView().findViewById<VerticalRangeSeekBar>(R.id.seekbar_range).apply {
            // The listener set in onViewCreated forwards only changes with fromUser true.
            setProgress(viewData.minYProgress, viewData.maxYProgress)
        }

        // Edge enhancement on maps to dimension 2 and off maps to 3, matching the listener, which
        // reads 2 as true.
        val edgeEnhancementDimension = if (viewData.isEdgeEnhancement) 2 else 3
        requireView().findViewById<DimensionSwitch>(R.id.switch_edgeEnhancement).apply {
            this.setDimensionForce(edgeEnhancementDimension)
        }

        // Written with a negation but gives the same mapping: blend true selects 2, false selects
        // 3.
        val renderTypeDimension = if (!viewData.isRenderBlend) 3 else 2
        requireView().findViewById<DimensionSwitch>(R.id.switch_renderType).apply {
            this.setDimensionForce(renderTypeDimension)
        }
    }

    override fun handleEvent(viewEvent: PlyPreviewViewEvent) {
    }

    override fun layoutRes(): Int {
        // Tablets get a separate layout, and both layouts need every view id looked up in this
        // class, because requireView().findViewById results are used without null checks.
        return if (!ScreenUtils.isTablet()) {
            R.layout.poincare_layout_fragment_plypreview
        } else {
            R.layout.poincare_layout_fragment_plypreview_pad
        }
    }


    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // 优先分发给Content
        val contentViewLocation = IntArray(2)
        view?.let { contentView ->

            contentView.getLocationInWindow(contentViewLocation)
            event?.let { motionEvent ->
                val left = contentViewLocation[0]
                val top = contentViewLocation[1]
                val right = left + contentView.width
                val bottom = top + contentView.height
                // Bounds are inclusive, so a touch exactly on the right or bottom edge still
                // counts as inside; touches outside fall through to super.
                if (motionEvent.x < left || motionEvent.x > right || motionEvent.y < top || motionEvent.y > bottom) {
                    // 排除不在Content 的点击事件
                } else if (contentView.dispatchTouchEvent(createRealMotionEvent(motionEvent, left, top))) {
                    return true
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Bound to the view lifecycle owner so the callback follows the view; onDestroyView also
        // removes it explicitly.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            backPressedCallback
        )
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        backPressedCallback.remove()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                showShootPage()
            }
        })

        requireView().findViewById<VerticalRangeSeekBar>(R.id.seekbar_range).apply {
            setOnRangeChangedListener(object : RangeSeekBar.OnRangeChangedListener {
                override fun onStartTrackingTouch(bar: RangeSeekBar?, fromUser: Boolean) {}
                override fun onRangeChanged(
                    bar: RangeSeekBar?,
                    minProgress: Float,
                    maxProgress: Float,
                    fromUser: Boolean
                ) {
                    // Range changes made from code are not forwarded; only the user's drags are.
                    if (fromUser) {
                        sendIntent(
                            PlyPreviewViewIntent.PCYRangeChange(
                                minProgress,
                                maxProgress
                            )
                        )
                    }
                }
                override fun onStopTrackingTouch(bar: RangeSeekBar?, fromUser: Boolean) {}
            })
        }
        requireView().findViewById<DimensionSwitch>(R.id.switch_edgeEnhancement).apply {
            // On this switch the 2 side carries the on text and the 3 side the off text.
            tv_2d?.text = getString(R.string.rs_text_switch_on)
            tv_3d?.text = getString(R.string.rs_text_switch_off)

            setSwitchType(1)
            setSwitchListener(object : DimensionSwitch.SwitchListener {
                override fun onDimensionSelected(dimension: Int) {
                    // Any dimension other than 2 counts as off.
                    if (dimension == 2) {
                        sendIntent(PlyPreviewViewIntent.PCEdgeEnhancementChange(true))
                    } else {
                        sendIntent(PlyPreviewViewIntent.PCEdgeEnhancementChange(false))
                    }
                }
            })
        }

        requireView().findViewById<DimensionSwitch>(R.id.switch_renderType).apply {
            // Here the 2 side carries the RGB label and the 3 side the elevation label, so the RGB
            // side corresponds to blend true.
            tv_2d?.setText(R.string.rs_text_preview_setting_render_type_rgb)
            tv_3d?.setText(R.string.rs_text_preview_setting_render_type_elevation)
            setSwitchType(1)
            setSwitchListener(object : DimensionSwitch.SwitchListener {
                override fun onDimensionSelected(dimension: Int) {
                    if (dimension == 2) {
                        sendIntent(PlyPreviewViewIntent.PCRenderBlendChange(true))
                    } else {
                        sendIntent(PlyPreviewViewIntent.PCRenderBlendChange(false))
                    }
                }
            })
        }
    }
}
