/*
 * A custom View that keeps a list of BaseFeature objects, draws those whose featureGroup matches
 * activeGroup, and routes touches to them. Each feature's status (Selected, Normal or Disable) is
 * the shared state: selectFeature, deselectAll, resetFeatures and removeFeature rewrite it across
 * the whole list, and selectedFeature scans it. Two references follow a gesture:
 * touchTargetFeature is whichever feature took ACTION_DOWN, and selectedTargetFeature gets later
 * events, with ACTION_UP deciding between them. While verticalSquareFeature is set, drawing, hit
 * tests and touches involve only that feature.
 */
package com.lansaren.android.render.feature

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

@Suppress("MemberVisibilityCanBePrivate")
class FeatureView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attributeSet, defStyleAttr) {
    /**
     * While non-null, onDraw shows only this feature's dimension, and hitTest and ACTION_DOWN
     * offer events to it alone.
     */
    var verticalSquareFeature: SquareFeature? = null
        set(value) {
            field = value
            postInvalidate()
        }
    /**
     * Written only through setVerticalSquareFeatureHeight.
     */
    var verticalSquareFeatureHeight = 0f
        private set
    val features by lazy { mutableListOf<BaseFeature>() }
    /**
     * Decides which features are drawn and touchable; see matchesActiveGroup for the prefix rule.
     */
    var activeGroup: String = ""
        set(value) {
            field = value
            postInvalidate()
        }
    /**
     * The feature that receives ACTION_MOVE, ACTION_UP and ACTION_CANCEL; set by selectFeature and
     * cleared by every reset or removal path.
     */
    var selectedTargetFeature: BaseFeature? = null
        private set
    /**
     * The feature that accepted the latest ACTION_DOWN; ACTION_UP compares it with the selected
     * target.
     */
    var touchTargetFeature: BaseFeature? = null
        private set
    var featureCallback: FeatureCallback? = null
    /**
     * The setter clears both targets and puts every feature into Normal or Disable; while false,
     * onTouchEvent refuses every event.
     */
    var featureEnable: Boolean = true
        set(value) {
            field = value
            resetFeatures(enable = value)
        }

    fun addFeature(feature: BaseFeature) {
        // A feature arriving already Selected goes through selectFeature before it is listed, so
        // the others drop to Normal but no onFeatureSelected is sent because its status does not
        // change; any other incoming status is forced to Disable.
        if (feature.status == BaseFeature.Status.Selected) selectFeature(feature) else feature.status = BaseFeature.Status.Disable
        features.add(feature)
        feature.bindFeatureView(this)
        featureCallback?.onFeatureAdded(this, feature)
        postInvalidate()
    }

    fun clearSelectedFeature() {
        // Only the selected target is cleared; touchTargetFeature is kept, and the callback fires
        // only if some feature actually had Selected status.
        selectedTargetFeature = null
        selectedFeature?.let { selectedFeature ->
            selectedFeature.status = BaseFeature.Status.Normal
            featureCallback?.onFeatureSelected(this, null)
        }
        refreshView()
    }

    fun resetFeatures(enable: Boolean) {
        selectedTargetFeature = null
        touchTargetFeature = null
        if (enable) {
            features.forEach { feature ->
                feature.locked = false
                feature.status = BaseFeature.Status.Normal
            }
        } else {
            features.forEach { feature ->
                feature.locked = false
                feature.status = BaseFeature.Status.Disable
            }
        }
        invalidateView()
    }

    fun hitTest(event: MotionEvent): BaseFeature? {
        // The selected target is tested first and without the group filter.
        if (null != selectedTargetFeature && selectedTargetFeature?.hitTest(event) == true) return selectedTargetFeature
        val inFeatures = features.toList().asSequence().filter { matchesActiveGroup(it.featureGroup) }.toList()
        inFeatures.filter { it.status != BaseFeature.Status.Selected }.forEach {
            // In vertical-square mode every feature except that one is skipped.
            if (hasVerticalSquareFeature() && verticalSquareFeature != it) return@forEach
            if (it.hitTest(event)) return it
        }
        return null
    }

    fun hasVerticalSquareFeature(): Boolean {
        return verticalSquareFeature != null
    }

    fun matchesActiveGroup(group: String): Boolean {
        // A trailing colon turns the group into a prefix: "floor:" matches "floor:1" and
        // "floor:2", while "floor" matches only "floor".
        return if (activeGroup.endsWith(":")) {
            group.startsWith(activeGroup)
        } else {
            group == activeGroup
        }
    }

    fun removeFeature(feature: BaseFeature) {
        touchTargetFeature = null
        selectedTargetFeature = null
        features.remove(feature)

        features.forEach {
            // Every remaining feature, including Disable ones, goes back to Normal.
            if (it != feature) it.status = BaseFeature.Status.Normal
        }
        featureCallback?.onFeatureRemoved(this, feature)
        postInvalidate()
    }

    val selectedFeature: BaseFeature?
        get() {
            // Returns the first feature in list order with Selected status, or null when none has
            // it.
            features.forEach { if (it.status == BaseFeature.Status.Selected) return it }
            return null
        }

    fun invalidateView() {
        postInvalidate()
    }

    fun selectFeature(feature: BaseFeature) {
        touchTargetFeature = feature
        selectedTargetFeature = feature

        // Other features become Normal, including Disable ones.
        features.forEach {
            if (it != feature) it.status = BaseFeature.Status.Normal
        }

        // Re-selecting the already selected feature sends no second onFeatureSelected.
        if (feature.status != BaseFeature.Status.Selected) {
            feature.status = BaseFeature.Status.Selected
            featureCallback?.onFeatureSelected(this, feature)
        }
        invalidateView()

    }

    fun setVerticalSquareFeatureHeight(height: Float, pivot: Float) {
        // The height is stored even when no vertical square feature is set; the pivot only reaches
        // an existing one.
        verticalSquareFeatureHeight = height
        verticalSquareFeature?.apply {
            pivotOffset = pivot
        }
        postInvalidate()
    }

    fun deselectAll() {
        touchTargetFeature = null
        selectedTargetFeature = null
        features.forEach {
            it.status = BaseFeature.Status.Normal
            it.locked = false
        }
        // Unlike clearSelectedFeature, this always notifies with null, even when nothing was
        // selected.
        featureCallback?.onFeatureSelected(this, null)
        invalidateView()
    }

    fun refreshView() {
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (verticalSquareFeature == null) {
            canvas?.let {
                // Selected features are drawn last so they stay on top
                features.sortedByDescending { it2 -> it2.status != BaseFeature.Status.Selected }.asSequence().filter { matchesActiveGroup(it.featureGroup) }.forEach { feature ->
                    feature.onDraw(it)
                }
            }

        } else {
            canvas?.let { verticalSquareFeature?.drawDimension(it) }
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning false lets the event go to views behind this one.
        if (!featureEnable) return false
        event?.also { motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchTargetFeature = null
                    // Selected features get the first chance to take the touch
                    features.toList().asSequence().sortedBy { it2 -> it2.status != BaseFeature.Status.Selected }.filter { it2 -> matchesActiveGroup(it2.featureGroup) }.forEach {
                        if (hasVerticalSquareFeature() && verticalSquareFeature != it) return@forEach

                        if (it.onTouchEvent(motionEvent)) {
                            touchTargetFeature = it
                            // Consuming the down keeps the rest of the gesture coming to this
                            // view.
                            return true
                        }
                    }
                    // In vertical-square mode a declined down is refused outright instead of
                    // reaching View's default handling.
                    if (hasVerticalSquareFeature()) return false
                }
                MotionEvent.ACTION_MOVE -> {
                    // Only the selected target follows moves; a feature that took the down but is
                    // not yet selected gets none until ACTION_UP selects it.
                    selectedTargetFeature?.let { feature ->
                        feature.onTouchEvent(motionEvent)
                        postInvalidate()
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (selectedTargetFeature != null) {
                        // A press and release on the same selected feature, matched by featureId,
                        // lets it handle the up; a down taken by another feature or by none clears
                        // the selection.
                        if (touchTargetFeature?.featureId == selectedTargetFeature?.featureId) {
                            selectedTargetFeature?.onTouchEvent(motionEvent)
                        } else {
                            deselectAll()
                        }
                    } else if (touchTargetFeature != null) {
                        // A tap on an unselected feature lets it see the up and then selects it.
                        touchTargetFeature!!.onTouchEvent(motionEvent)
                        selectFeature(touchTargetFeature!!)
                    } else {
                        deselectAll()
                    }
                    // Checked after the branches, so a feature that a tap has just selected is
                    // reported as well.
                    if (null != selectedTargetFeature) {
                        featureCallback?.onFeatureTouched(this, selectedTargetFeature!!)
                    }
                    postInvalidate()
                }
                MotionEvent.ACTION_CANCEL -> selectedTargetFeature?.onTouchEvent(motionEvent)
            }

        }
        // Downs no feature took and every other action end in View's default handling.
        return super.onTouchEvent(event)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
    }

    /**
     * onFeatureSelected receives null when the selection is cleared.
     */
    interface FeatureCallback {
        fun onFeatureSelected(featureView: FeatureView, feature: BaseFeature?)
        fun onFeatureRemoved(featureView: FeatureView, feature: BaseFeature)
        fun onFeatureAdded(featureView: FeatureView, feature: BaseFeature)
        fun onFeatureTouched(featureView: FeatureView, feature: BaseFeature)
    }
}
