/*
 * Routes each touch on this FrameLayout either to a feature overlay or to a point-cloud editor
 * view, and turns single taps into feature selection or an "empty tap" callback. All events are
 * intercepted here. On ACTION_DOWN the layout records which feature was hit and whether it was
 * already selected. Then one-finger events in feature edit mode go to the feature view, and all
 * other events go to the point editor. Every event also reaches the tap detector, whose single-tap
 * handler sets inFeatureEditMode for later gestures.
 */
package com.lansaren.android.views

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import com.lansaren.android.pointcloudeditor.PointCloudEditorView
import com.lansaren.android.render.CoordView
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.render.feature.BaseFeature
import com.lansaren.android.render.feature.FeatureView
import com.lansaren.android.render.objects.PointCloudObject

class RenderTouchLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    var featureView: FeatureView? = null
    var pointEditView: PointCloudEditorView? = null
    var coordView: CoordView? = null
    var inFeatureEditMode = false
    var forceEnablePointEditViewTouch = false
    var onClickNothing: (() -> Unit)? = null
    /**
     * Set when any event has more than one pointer and cleared only on the next ACTION_DOWN, so a
     * gesture stays routed to the point editor after a second finger lifts.
     */
    private var multiTouch = false

    /**
     * Holds the feature hit on ACTION_DOWN only if it was already Selected; downFeature keeps the
     * hit feature either way.
     */
    private var selectedFeature: BaseFeature? = null
    private var downFeature: BaseFeature? = null
    var featureEnable = true

    var tapGestureDetector: GestureDetector? = GestureDetector(
        context,
        object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                if (!featureEnable) {
                    return false
                }
                if (forceEnablePointEditViewTouch) {
                    return false
                }
                pointEditView?.let {
                    // A tap that picks a PointCloudObject leaves feature selection and edit mode
                    // unchanged.
                    val pickObject = it.pickObjectAt(e)
                    if (pickObject is PointCloudObject) {
                        // intercept feature tap event
                        return false
                    }
                }

                featureView?.hitTest(e)?.let {
                    // Press on feature A and release on A enters edit mode; release on B or on
                    // empty space falls through to deselect.
                    if (downFeature == it) {
                        inFeatureEditMode = true
                        featureView?.selectFeature(it)
                        return false
                    }
                }

                featureView?.let {
                    if (it.featureEnable) {
                        it.deselectAll()
                    }
                }
                inFeatureEditMode = false
                onClickNothing?.invoke()
                return false
            }
        }).apply {
        // With long press off, a long hold released without moving still reaches onSingleTapUp.
        setIsLongpressEnabled(false)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Takes every event from the child views, so they only get touches through the explicit
        // dispatchTouchEvent calls below.
        return true
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                multiTouch = false
                selectedFeature = featureView?.hitTest(e)
                downFeature = selectedFeature
                if (selectedFeature?.status != BaseFeature.Status.Selected) {
                    selectedFeature = null
                }
            }
        }
        var finalInFeatureEditMode = inFeatureEditMode
        if (e.pointerCount > 1) {
            multiTouch = true
        }
        if (multiTouch) {
            // A second finger unlocks the selected feature and drops this gesture out of feature
            // editing.
            selectedFeature?.locked = false
            featureView?.invalidateView()
            finalInFeatureEditMode = false
        }

        if (finalInFeatureEditMode && selectedFeature != null && !multiTouch) {
            featureView?.dispatchTouchEvent(e)
            if (forceEnablePointEditViewTouch) {
                pointEditView?.dispatchTouchEvent(e)
            }
        } else {
            if (!RenderViewModel.disablePointCloudTouchEvent) {
                pointEditView?.dispatchTouchEvent(e)
            }
        }

        tapGestureDetector?.onTouchEvent(e)

        // Consuming ACTION_DOWN is what keeps the rest of the gesture coming to this view.
        return true
    }
}
