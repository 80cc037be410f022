/*
 * Keeps an editable overlay of features in step with a rendered point cloud. Feature records come
 * from FeatureVModel and each becomes a BaseFeature in FeatureView; its anchor points are placed
 * on screen by projecting the record's world pose matrices through the matrices that the viewport
 * listener supplies. Edits go the other way: when a drag ends or is cancelled, saveFeatureToModel
 * unprojects the anchor screen points and writes them into the record. A separate vertical-height
 * mode for a SquareFeature is entered from btn_verticalFeatureMode and left through the confirm
 * button, the cancel button or exitVerticalFeatureMode; it links the feature, the vertical SeekBar
 * and the FeatureVModel height range. Every projection helper shares viewWidth, viewHeight,
 * viewMatrix and projectionMatrix, so a projection made before the first updateViewport uses
 * identity matrices and a zero size.
 */
package com.lansaren.android.capture.base.fragments

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import com.google.common.collect.ImmutableList
import com.lansaren.android.base.Float2
import com.lansaren.android.base.Float3
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.base.R
import com.lansaren.android.getDimensionForScreen
import com.lansaren.android.pointcloudeditor.models.OperateMode
import com.lansaren.android.render.Closeup2DView
import com.lansaren.android.render.FeatureVModel
import com.lansaren.android.render.SeekBarWithoutClick
import com.lansaren.android.render.feature.BaseFeature
import com.lansaren.android.render.feature.FeatureView
import com.lansaren.android.render.feature.LineFeature
import com.lansaren.android.render.feature.NoneFeature
import com.lansaren.android.render.feature.Point
import com.lansaren.android.render.feature.SquareFeature
import com.lansaren.android.render.feature.imp.BearingWallFeature
import com.lansaren.android.render.feature.imp.Mirror3dFeature
import com.lansaren.android.render.feature.imp.MirrorFeature
import com.lansaren.android.render.feature.imp.Scissors3dFeature
import com.lansaren.android.render.feature.imp.ScissorsFeature
import com.lansaren.android.render.feature.imp.WindowFeature
import com.lansaren.android.render.request.RenderRequest
import com.lansaren.android.setVisibleOrGoneByFlag
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.viewmodel.rsActivityViewModels
import com.lansaren.android.ui.dialog.RsUiCommon2ButtonBottomDialog
import com.lansaren.android.utils.MatrixUtil
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.view.DimensionSwitch
import com.lansaren.android.view.ImagePreviewFullScreenDialog
import com.lansaren.android.views.RenderTouchLayout2
import com.ellario.android.viewmodel.RenderViewModelForFlutter

class RenderFragmentForFlutter : BaseFragment() {
    private val renderViewModel by rsActivityViewModels<RenderViewModelForFlutter>()
    private val featureViewModel by rsActivityViewModels<FeatureVModel>()

    /**
     * These internal accessors give code in the same module the live objects; readFeatureView
     * returns null until onViewModelAvailable has looked the view up.
     */
    internal fun readRenderViewModel() = renderViewModel

    internal fun readFeatureViewModel() = featureViewModel

    internal fun readFeatureView() = featureView

    override fun layoutRes(): Int {
        return R.layout.cbase_layout_display_for_flutter
    }

    /**
     * Null until onViewModelAvailable assigns it. Several later paths dereference it with !!, so
     * they must not run before that assignment.
     */
    internal var featureView: FeatureView? = null
    private var closeupView: Closeup2DView? = null
    /**
     * Optional in the layout. It is made visible when vertical-height mode is entered, and hidden
     * by exitVerticalFeatureMode and by a render request whose display dimension is not 1.
     */
    private var verticalSeekBar: SeekBarWithoutClick? = null
    /**
     * Guards the features observer. It is set to true just before that observer is registered.
     */
    private var featuresReady: Boolean = false

    /**
     * The id is the current time in milliseconds, written as a decimal string.
     */
    private fun newFeatureId(): String {
        return System.currentTimeMillis().toString()
    }

    /**
     * Holds the last element of the selected group sequence, as a string. New features get this
     * value plus a trailing colon as their group, and FeatureView.setActiveGroup receives it in
     * the same form.
     */
    private var activeGroup: String = "1000"

    /**
     * Viewport size in pixels, truncated from the Double values passed to updateViewport. Both
     * stay zero until the first call.
     */
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0

    /**
     * updateViewport replaces both matrices. Any projection made before that call uses these
     * identity defaults.
     */
    private var viewMatrix: FloatArray = MatrixUtil.identityMatrix()
    private var projectionMatrix: FloatArray = MatrixUtil.identityMatrix()
    /**
     * Looks up the views and installs every listener and observer in one pass. featureView is
     * assigned before the touch layout receives it and before any observer that dereferences it
     * with !! is registered.
     */
    override fun onViewModelAvailable(view: View) {
        verticalSeekBar = findViewByIdNullable(R.id.vertical_seekbar)
        // In landscape, when the seek bar has FrameLayout params, it gets a negative right margin
        // the size of the rsdp176/pd176 dimension. This shifts it toward and past its parent's
        // right edge.
        if (verticalSeekBar != null && !ScreenUtils.isPortrait() && verticalSeekBar?.layoutParams is FrameLayout.LayoutParams) {
            (verticalSeekBar?.layoutParams as FrameLayout.LayoutParams).rightMargin =
                -getDimensionForScreen(R.dimen.rsdp176, R.dimen.pd176).toInt()
        }
        closeupView = findViewByIdNullable(R.id.closeup2DImage)
        featureView = findViewById(R.id.featureView)
        // A click on the closeup image sends that image's bundle to the render view model.
        closeupView?.setOnImageClickListener {
            renderViewModel.setPointCloseupBundle(it)
        }
        verticalSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags change the height. setProgress calls from the vertical-mode
                // button and from adjustFeatureHeight arrive with fromUser false, so they do not
                // run this mapping again.
                if (fromUser) {
                    // 将滑动条进度映射到高度范围
                    val minHeight = FeatureVModel.minFeatureHeight
                    val maxHeight = FeatureVModel.maxFeatureHeight
                    val maxProgress = verticalSeekBar?.max ?: 1000
                    // Maps progress linearly onto the height range. For example, if min were 0,
                    // max 3 and the seek bar max 1000, a progress of 500 gives 0 + 3 × 0.5 = 1.5.
                    val height = minHeight + (maxHeight - minHeight) * (progress / maxProgress.toFloat())
                    // Heights are kept as positive values, and the world y used for projection is
                    // their negation, the same convention as currentHeight = -touchPoint.y below.
                    // The projected screen y places the overlay edge.
                    featureView?.setVerticalSquareFeatureHeight(height, worldToScreenPoint2(0f, -height, 0f).y)
                    // Setting features enabled here matters later: the cancel button reads
                    // featureViewModel.isFeatureEnabled to decide whether to ask before leaving
                    // the mode.
                    featureViewModel.setFeatureEnabled(true)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        // The touch layout is optional. When it is present, it gets the feature view and reports
        // taps on empty space and anchor drags back to this fragment.
        val layoutTouch = findViewByIdNullable<RenderTouchLayout2>(R.id.layout_touch)
        layoutTouch?.let {
            it.setFeatureView(featureView)
            it.setOnClickNothing(object : RenderTouchLayout2.OnClickNothing {
                override fun onNothingTouch(
                    selectedFeature: BaseFeature?,
                    motionEvent: MotionEvent?
                ) {
                    // If a tap on empty space reports a feature, that feature becomes the feature
                    // view's selection. If no feature is reported, or there is no feature view,
                    // features are disabled instead.
                    selectedFeature?.let { baseFeature ->
                        featureView?.let { featureView -> featureView.selectedFeature = baseFeature }
                            ?: run {
                                featureViewModel.setFeatureEnabled(false)
                            }
                    } ?: run {
                        featureViewModel.setFeatureEnabled(false)
                    }
                }
            })
            it.setPointEditView(object : RenderTouchLayout2.PointEditView {
                override fun onPointDragBegin(baseFeature: BaseFeature?, anchor: Point) {}

                // A cancelled drag still saves the feature's current anchors. Both cancel and end
                // then reproject every feature from the model, so the on-screen points move to the
                // positions the model now holds.
                override fun onPointDragCancel(baseFeature: BaseFeature?, anchor: Point?) {
                    baseFeature?.let { feature ->
                        saveFeatureToModel(feature)
                    }
                    refreshFeatures()
                }

                override fun onPointDragEnd(baseFeature: BaseFeature, event: MotionEvent?) {
                    saveFeatureToModel(baseFeature)
                    refreshFeatures()
                }
            })
        }
        // Feature interaction starts disabled; featureEnableLive changes this later.
        featureView?.isFeatureEnable = false
        findViewByIdNullable<DimensionSwitch>(com.lansaren.android.render.R.id.feature_dimension_switch)?.let {
            val title1 = getString(com.lansaren.android.render.R.string.rs_text_feature_vertical)
            val title2 = getString(com.lansaren.android.render.R.string.rs_text_feature_horizontal)
            it.setTitles(title1, title2)
            it.setSwitchListener(object : DimensionSwitch.SwitchListener {
                override fun onDimensionSelected(dimension: Int) {
                    // 维度切换
                    renderViewModel.setDisplayDimension(dimension)
                }
            })
        }
        // Sets the vertical-mode button and the dimension switch for each touched feature type.
        // MirrorFeature and Mirror3dFeature show the switch, forced to 2 and 3 respectively.
        // Mirror3dFeature and Scissors3dFeature show the button. Null hides both. A value that
        // matches none of the branches leaves both views as they were.
        renderViewModel.touchEventLive.observe(viewLifecycleOwner) {
            if (it is MirrorFeature) {
                findViewById<View>(com.lansaren.android.render.R.id.btn_verticalFeatureMode).visibility = View.GONE
                findViewById<DimensionSwitch>(com.lansaren.android.render.R.id.feature_dimension_switch).apply {
                    visibility = View.VISIBLE
                    setDimensionForce(2)
                }
            } else if (it is Mirror3dFeature) {
                findViewById<View>(com.lansaren.android.render.R.id.btn_verticalFeatureMode).visibility = View.VISIBLE
                findViewById<DimensionSwitch>(com.lansaren.android.render.R.id.feature_dimension_switch).apply {
                    visibility = View.VISIBLE
                    setDimensionForce(3)
                }
            } else if (it is WindowFeature) {
                findViewById<View>(com.lansaren.android.render.R.id.btn_verticalFeatureMode).visibility = View.GONE
                findViewById<View>(com.lansaren.android.render.R.id.feature_dimension_switch).visibility = View.GONE
            } else if (it is ScissorsFeature) {
                findViewById<View>(com.lansaren.android.render.R.id.btn_verticalFeatureMode).visibility = View.GONE
                findViewById<View>(com.lansaren.android.render.R.id.feature_dimension_switch).visibility = View.GONE
            } else if (it is Scissors3dFeature) {
                findViewById<View>(com.lansaren.android.render.R.id.btn_verticalFeatureMode).visibility = View.VISIBLE
                findViewById<View>(com.lansaren.android.render.R.id.feature_dimension_switch).visibility = View.GONE
            } else if (it == null) {
                findViewById<View>(com.lansaren.android.render.R.id.btn_verticalFeatureMode).visibility = View.GONE
                findViewById<View>(com.lansaren.android.render.R.id.feature_dimension_switch).visibility = View.GONE
            }
        }
        featureView?.setFeatureCallback(object : FeatureView.FeatureCallback {
            override fun onDragPointEnd(baseFeature: BaseFeature?, event: MotionEvent?) {
            }

            // Starting an adjustment enables features and publishes this feature as the selection.
            override fun onBeginAdjustFeatureMode(baseFeature: BaseFeature) {
                featureViewModel.setFeatureEnabled(true)
                renderViewModel.setSelectedFeature(baseFeature)
            }

            // mode is copied back from index, the field where onAdjustFeatureOrientation stores a
            // newly chosen orientation.
            override fun onCancelAdjustFeatureMode(baseFeature: BaseFeature?) {
                (baseFeature as? SquareFeature)?.let {
                    it.mode = it.index
                }
                renderViewModel.setSelectedFeature(baseFeature)
            }

            override fun onAdjustFeatureOrientation(
                baseFeature: BaseFeature?,
                orientation: Int
            ) {
                // A chosen orientation goes only into index, not into mode. Only
                // onCancelAdjustFeatureMode and exitVerticalFeatureMode copy index into mode.
                if (baseFeature is SquareFeature) {
                    findViewById<View>(R.id.makeSure_verticalFeature).visibility = View.VISIBLE
                    findViewById<View>(R.id.cancel_verticalFeature).visibility = View.VISIBLE
                    baseFeature.index = orientation
                }
            }

            override fun onClickNothing(motionEvent: MotionEvent?) {
                featureViewModel.setFeatureEnabled(false)
            }

            // A tapped feature becomes the render view model's selection and is marked Selected.
            override fun onClickFeature(baseFeature: BaseFeature) {
                renderViewModel.setSelectedFeature(baseFeature)
                baseFeature.status = BaseFeature.Status.Selected
            }
        })

        // Entering vertical-height mode needs three things: a selected SquareFeature, a model
        // record with the same id, and both the first and second pose matrices on that record.
        // Each missing piece shows its own toast and the mode is not entered.
        findViewById<View>(R.id.btn_verticalFeatureMode).setOnClickListener {
            val feature = featureView?.selectedFeature
            if (feature != null && feature is SquareFeature) {
                val point = featureViewModel.features.value?.find { it.featureId == feature.id }
                when {
                    point == null -> {
                        ToastUtil.show(RsBase.application.getString(R.string.render_not_get_point2))
                    }
                    point.matrixArray1 == null || point.matrixArray2 == null -> {
                        ToastUtil.show(RsBase.application.getString(R.string.render_not_get_point3))
                    }
                    else -> {
                        findViewById<View>(R.id.makeSure_verticalFeature).visibility = View.VISIBLE
                        findViewById<View>(R.id.cancel_verticalFeature).visibility = View.VISIBLE
                        findViewById<View>(R.id.navigation_header_container).visibility =
                            View.VISIBLE
                        view?.rootView?.findViewWithTag<View>("top_mask")?.visibility = View.INVISIBLE
                        verticalSeekBar?.visibility = View.VISIBLE

                        verticalSquareFeature = feature
                        // index is reset to the committed mode, so the orientation choice in this
                        // session starts from it.
                        verticalSquareFeature?.let { square -> square.index = square.mode }
                        val touchPoint = renderViewModel.touchPoint
                        if (touchPoint == null) {
                            ToastUtil.showLong(RsBase.application.getString(R.string.render_not_get_feature_point))
                            return@setOnClickListener
                        }
                        renderViewModel.applyPointFilter(touchPoint, null)
                        renderViewModel.postRenderRequest(RenderRequest(1))
                        renderViewModel.setOperateMode(OperateMode.FEATURE_EDITOR)

                        // 进入垂直特征编辑模式
                        featureViewModel.setVerticalHeightAdjusting(true)
                        featureView?.setVerticalSquareFeature(verticalSquareFeature)
                        findViewByIdNullable<RenderTouchLayout2>(R.id.layout_touch)?.setForceEnablePointEditViewTouch(
                            true
                        )

                        // 初始化高度值和 SeekBar
                        val currentHeight = -touchPoint.y
                        // The starting height is the negated world y of the touch point. The
                        // screen y of 0 passed here is replaced the next time updateViewport
                        // reprojects the height, provided the feature view reports
                        // isInAdjustableEdit.
                        featureView?.setVerticalSquareFeatureHeight(currentHeight, 0f)
                        // 根据当前高度设置 SeekBar 的初始进度
                        val range = FeatureVModel.maxFeatureHeight - FeatureVModel.minFeatureHeight
                        val normalized = (currentHeight - FeatureVModel.minFeatureHeight) / range
                        val seekBarMax = verticalSeekBar?.max ?: 100
                        // This is the inverse of the seek bar mapping. For example, with a range
                        // of 0 to 3 and a max of 100, a height of 1.5 gives normalized 0.5 and
                        // progress 50. A height outside the range gives a value outside 0 to max.
                        val initialProgress = (normalized * seekBarMax).toInt()

                        verticalSeekBar?.setProgress(initialProgress)

                        // The selection is cleared and features disabled, so the first later seek
                        // bar drag or edge drag is what marks an edit for the cancel check.
                        renderViewModel.setSelectedFeature(null)
                        featureViewModel.setFeatureEnabled(false)
                    }
                }
            } else {
                ToastUtil.show(RsBase.application.getString(R.string.render_not_get_point1))
            }
        }


        findViewById<View>(R.id.makeSure_verticalFeature).setOnClickListener {

            // The feature view holds the height as a positive value. The record stores its
            // negation, and setWidthScale receives the positive value again. Nothing is written
            // unless both the held feature and its record exist.
            val height = -(featureView?.verticalSquareFeatureHeight ?: 0f)
            val feature = verticalSquareFeature
            val point = featureViewModel.features.value?.find { it.featureId == feature?.id }

            if (feature != null && point != null) {
                // 更新特征的垂直尺寸
                feature.setWidthScale(-height)
                // The orientation is taken from mode. exitVerticalFeatureMode instead copies index
                // into mode before saving it.
                point.orientation = feature.mode
                point.height = height

                // 刷新视图
                featureView?.refreshView()

                featureViewModel.updateFeatureModel(point)
                verticalSquareFeature = null
                // The same exit steps as exitVerticalFeatureMode follow, except that the seek bar,
                // the header and the top mask are not changed here.
                renderViewModel.postRenderRequest(RenderRequest(2))
                renderViewModel.setOperateMode(OperateMode.DISPLAY)
                it.visibility = View.INVISIBLE
                findViewById<View>(R.id.cancel_verticalFeature).visibility = View.INVISIBLE

                // 退出垂直垂直特征编辑模式
                featureViewModel.setVerticalHeightAdjusting(false)
                featureView?.setVerticalSquareFeature(null)
                findViewByIdNullable<RenderTouchLayout2>(R.id.layout_touch)?.setForceEnablePointEditViewTouch(
                    false
                )
                renderViewModel.clearSelectFeatureLive().post(false)
                renderViewModel.setSelectedFeature(feature)
                featureViewModel.setFeatureEnabled(false)
            }
        }

        // 取消按钮：丢弃本次修改，退出编辑模式
        findViewById<View>(R.id.cancel_verticalFeature).setOnClickListener {
            // With nothing changed, the mode exits at once. Otherwise a two-button dialog asks
            // first, and only its confirm button exits; cancel and close leave the mode on.
            if (!featureViewModel.isFeatureEnabled) {
                exitVerticalFeatureMode()
                return@setOnClickListener
            }

            val dialog = RsUiCommon2ButtonBottomDialog(requireContext())
                .setTitle(getString(R.string.rs_text_exit_dialog_title))
                .setDesc(getString(R.string.rs_text_exit_dialog_desc))
                .setCancelButton(getString(R.string.rs_cancel)) { }
                .setConfirmButton(
                    getString(R.string.rs_text_confirm)
                ) {
                    exitVerticalFeatureMode()
                }
                .setCloseButton(true) { }
            dialog.show3()
        }


        // A local variable captured by the observer below, so it keeps the last display dimension
        // across emissions. It starts at 2, the only value for which the feature view can be
        // shown.
        var currentDimension = 2
        renderViewModel.renderRequestLive.observe(viewLifecycleOwner) { renderRequest ->
            renderRequest.displayDimension?.let {
                currentDimension = it
                // Any dimension other than 1 hides the vertical-mode controls and shows the top
                // mask. It does not call exitVerticalFeatureMode, so verticalSquareFeature and the
                // operate mode stay as they are.
                if (currentDimension != 1) {
                    findViewById<View>(R.id.cancel_verticalFeature).visibility = View.GONE
                    findViewById<View>(R.id.makeSure_verticalFeature).visibility = View.GONE
                    findViewByIdNullable<View>(com.lansaren.android.render.R.id.navigation_header_container)?.visibility =
                        View.GONE
                    view?.rootView?.findViewWithTag<View>("top_mask")?.visibility = View.VISIBLE
                    verticalSeekBar?.visibility = View.GONE
                }
            }
            renderRequest.showFeature?.let {
                // The feature view is shown only when showFeature is true and the last dimension
                // is 2. A request that carries only a dimension does not re-evaluate this.
                featureView?.setVisibleOrGoneByFlag(it && currentDimension == 2)
            }
        }
        renderViewModel.selectedGroupLive.observe(viewLifecycleOwner) {
            // A null second part throws at !!, and an empty sequence throws at last().
            val activeGroupValue = it.second!!.last().toString()
            activeGroup = activeGroupValue
            featureView?.setActiveGroup("$activeGroupValue:")
        }
        // Each viewport change from the renderer stores the new size and matrices, then reprojects
        // every feature and the closeup.
        renderViewModel.setViewportListener { width, height, viewMatrix, projectionMatrix ->
            updateViewport(width, height, viewMatrix, projectionMatrix)
        }
        // Posting true ends vertical-height mode from outside this fragment.
        featureViewModel.cancelVerticalHeightAdjust.observe(viewLifecycleOwner) {
            if (it == true) {
                exitVerticalFeatureMode()
            }
        }
        // Turning features off also takes the touch layout out of feature edit mode. Turning them
        // on only updates the enable flag.
        renderViewModel.featureEnableLive.observe(viewLifecycleOwner) { enable ->
            this.featureView?.isFeatureEnable = enable
            val layoutTouch = findViewByIdNullable<RenderTouchLayout2>(R.id.layout_touch)
            layoutTouch?.let { pointTouchLayout ->
                if (!enable) {
                    pointTouchLayout.setInFeatureEditMode(false)
                }
                pointTouchLayout.setFeatureEnable(enable) // 确保 FeatureTouch 使用正确的状态
            }
        }
        renderViewModel.refreshFeatureViewLive.observe(viewLifecycleOwner) {
            if (it) {
                featureView?.invalidateView()
            }
        }
        featuresReady = true
        // Unlike the other observers, this one is registered with the fragment itself as its
        // lifecycle owner. For each record, it finds the view feature with the same id or builds
        // one from featureType, then moves that feature's anchors to the projected pose matrices.
        featureViewModel.features.observe(this@RenderFragmentForFlutter) { features ->
            if (!featuresReady) return@observe
            features.forEach { point ->
                var existFeature =
                    featureView!!.features.find { it.id == point.featureId }
                // An existing feature only has its group refreshed. It is not rebuilt if the
                // record's featureType has since changed.
                existFeature?.setGroup(point.groupId())
                if (existFeature == null) {
                    existFeature =
                        when (point.featureType) {
                            // Type codes map to classes as follows: 1 MirrorFeature, 2
                            // Mirror3dFeature, 3 WindowFeature, 4 ScissorsFeature, 5
                            // Scissors3dFeature, 6 BearingWallFeature, and any other value
                            // NoneFeature. The fixed starting points are overwritten below by
                            // every non-null matrix.
                            1 -> {
                                MirrorFeature(
                                    point.featureId,
                                    point.groupId(),
                                    Point(100f, 100f),
                                    Point(320f, 200f),
                                    point.localIsInvertedUpDown,
                                    {
                                        updateCloseup()
                                    },
                                    {

                                    }
                                )
                            }

                            2 -> {
                                // The four-point types take the record's orientation. The
                                // two-point mirror, window and scissors types take
                                // localIsInvertedUpDown instead.
                                Mirror3dFeature(
                                    point.featureId,
                                    point.groupId(),
                                    point.orientation,
                                    Point(100f, 100f),
                                    Point(300f, 100f),
                                    Point(100f, 200f),
                                    Point(300f, 200f),
                                    {
                                        updateCloseup()
                                    },
                                    {

                                    },
                                    {

                                    }
                                )
                            }

                            3 -> {
                                WindowFeature(
                                    point.featureId,
                                    point.groupId(),
                                    Point(100f, 100f),
                                    Point(320f, 200f),
                                    point.localIsInvertedUpDown,
                                    {
                                        updateCloseup()
                                    },
                                    {

                                    }
                                )
                            }

                            4 -> {
                                ScissorsFeature(
                                    point.featureId,
                                    point.groupId(),
                                    Point(100f, 100f),
                                    Point(320f, 200f),
                                    point.localIsInvertedUpDown,
                                    {
                                        updateCloseup()
                                    },
                                    {

                                    }
                                )
                            }

                            5 -> {
                                Scissors3dFeature(
                                    point.featureId,
                                    point.groupId(),
                                    point.orientation,
                                    Point(100f, 100f),
                                    Point(300f, 100f),
                                    Point(100f, 200f),
                                    Point(300f, 200f),
                                    {
                                        updateCloseup()
                                    },
                                    {

                                    }
                                )
                            }

                            6 -> {
                                BearingWallFeature(
                                    point.featureId,
                                    point.groupId(),
                                    Point(100f, 100f),
                                    Point(320f, 200f),
                                    {
                                        updateCloseup()
                                    },
                                    {

                                    }
                                )
                            }

                            else -> {
                                NoneFeature(
                                    point.featureId
                                )
                            }
                        }
                    featureView!!.addFeature(existFeature)
                }
                // Anchors 0 to 3 take matrices 1 to 4 in order. A feature with fewer anchors
                // ignores the extra matrices, and a null matrix leaves its anchor where it is.
                existFeature.let {
                    updatePointFromMatrix(it.anchorPoints.getOrNull(0), point.matrixArray1)
                    updatePointFromMatrix(it.anchorPoints.getOrNull(1), point.matrixArray2)
                    updatePointFromMatrix(it.anchorPoints.getOrNull(2), point.matrixArray3)
                    updatePointFromMatrix(it.anchorPoints.getOrNull(3), point.matrixArray4)
                    featureView!!.refreshView()
                    // refreshFeatures runs once per record, so a list of n records reprojects all
                    // features n times.
                    refreshFeatures()
                }
            }
        }
        // Each emission is a pair of a type code and an optional source feature. The new feature
        // is centred on the feature view, a third of its width across, placed in the active group,
        // and marked Selected before it is added.
        featureViewModel.newFeatureData.observe(this@RenderFragmentForFlutter) {
            fun onCreatedFeature(target: FeatureView, feature: BaseFeature) {
                feature.status = BaseFeature.Status.Selected
                target.addFeature(feature)
            }

            // The 1080 × 1920 fallback is used only when featureView is null. With a 1080 × 1920
            // view, the feature is 360 wide with a half-width of 180 and a centre of (540, 960),
            // so a line runs from (360, 960) to (720, 960).
            val screenWidth = featureView?.width?.toFloat() ?: 1080f
            val screenHeight = featureView?.height?.toFloat() ?: 1920f
            val featureWidth = screenWidth / 3f
            val group = "$activeGroup:"
            val centerX = screenWidth / 2f
            val centerY = screenHeight / 2f
            val halfWidth = featureWidth / 2f
            when (it.first) {
                1 -> {
                    // When converting from a Mirror3dFeature, the line joins the midpoints of its
                    // left and right edges. For example, top-left (100, 100) and bottom-left (100,
                    // 200) give a start of (100, 150).
                    var start = Point(centerX - halfWidth, centerY)
                    var end = Point(centerX + halfWidth, centerY)
                    // 由立体镜面转换时取其两侧边的中点
                    (it.second as? Mirror3dFeature)?.let { mirror3d ->
                        start = Point(
                            (mirror3d.topLeft.x + mirror3d.bottomLeft.x) / 2f,
                            (mirror3d.topLeft.y + mirror3d.bottomLeft.y) / 2f
                        )
                        end = Point(
                            (mirror3d.topRight.x + mirror3d.bottomRight.x) / 2f,
                            (mirror3d.topRight.y + mirror3d.bottomRight.y) / 2f
                        )
                    }
                    featureView?.let { target ->
                        onCreatedFeature(
                            target,
                            MirrorFeature(
                                newFeatureId(),
                                group,
                                start,
                                end,
                                false,
                                {
                                    updateCloseup()
                                },
                                {
                                }
                            )
                        )
                    }
                }

                2 -> {
                    // 创建4个点的屏幕坐标 (顺时针排列)
                    var vertex1 = Point(centerX - halfWidth, centerY - halfWidth)
                    var vertex2 = Point(centerX + halfWidth, centerY - halfWidth)
                    var vertex3 = Point(centerX + halfWidth, centerY + halfWidth)
                    var vertex4 = Point(centerX - halfWidth, centerY + halfWidth)
                    // 由平面镜面转换时沿线段法线两侧展开
                    (it.second as? MirrorFeature)?.let { mirror ->
                        val dx = mirror.endPoint.x - mirror.startPoint.x
                        val dy = mirror.endPoint.y - mirror.startPoint.y
                        // The offset is the unit normal (dy, -dx) scaled by halfWidth, applied to
                        // both sides of the line. For example, the line (0, 0) to (300, 0) with
                        // halfWidth 180 gives offsetX 0 and offsetY 180, so the corners are (0,
                        // -180), (300, -180), (300, 180) and (0, 180). A zero-length line divides
                        // 0 by 0 and gives NaN coordinates.
                        val length = Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()
                        val offsetX = dy / length * halfWidth
                        val offsetY = dx / length * halfWidth
                        vertex1 = Point(mirror.startPoint.x + offsetX, mirror.startPoint.y - offsetY)
                        vertex2 = Point(mirror.endPoint.x + offsetX, mirror.endPoint.y - offsetY)
                        vertex3 = Point(mirror.endPoint.x - offsetX, mirror.endPoint.y + offsetY)
                        vertex4 = Point(mirror.startPoint.x - offsetX, mirror.startPoint.y + offsetY)
                    }
                    featureView?.let { target ->
                        onCreatedFeature(
                            target,
                            Mirror3dFeature(
                                newFeatureId(),
                                group,
                                2,
                                vertex1,
                                vertex2,
                                vertex3,
                                vertex4,
                                {
                                    updateCloseup()
                                },
                                {
                                },
                                {
                                }
                            )
                        )
                    }
                }

                3 -> {
                    featureView?.let { target ->
                        onCreatedFeature(
                            target,
                            WindowFeature(
                                newFeatureId(),
                                group,
                                Point(centerX - halfWidth, centerY),
                                Point(centerX + halfWidth, centerY),
                                false,
                                {
                                    updateCloseup()
                                },
                                {
                                }
                            )
                        )
                    }
                }

                4 -> {
                    featureView?.let { target ->
                        onCreatedFeature(
                            target,
                            ScissorsFeature(
                                newFeatureId(),
                                group,
                                Point(centerX - halfWidth, centerY),
                                Point(centerX + halfWidth, centerY),
                                false,
                                {
                                    updateCloseup()
                                },
                                {
                                }
                            )
                        )
                    }
                }

                5 -> {
                    featureView?.let { target ->
                        onCreatedFeature(
                            target,
                            Scissors3dFeature(
                                newFeatureId(),
                                group,
                                1,
                                Point(centerX - halfWidth, centerY - halfWidth),
                                Point(centerX + halfWidth, centerY - halfWidth),
                                Point(centerX + halfWidth, centerY + halfWidth),
                                Point(centerX - halfWidth, centerY + halfWidth),
                                {
                                    updateCloseup()
                                },
                                {
                                }
                            )
                        )
                    }
                }

                6 -> {
                    featureView?.let { target ->
                        onCreatedFeature(
                            target,
                            BearingWallFeature(
                                newFeatureId(),
                                group,
                                Point(centerX - halfWidth, centerY),
                                Point(centerX + halfWidth, centerY),
                                {
                                    updateCloseup()
                                },
                                {
                                }
                            )
                        )
                    }
                }
            }
            // Runs for every emission, including a type code that matches no branch and creates
            // nothing.
            refreshFeatures()
        }
        // Closeup updates run on every emission while this fragment's lifecycle is active.
        renderViewModel.closeupRefreshLive.observe(viewLifecycleOwner) {
            updateCloseup()
        }
        closeupView?.setOnImageClickListener { bundle ->
            renderViewModel.setPointCloseupBundle(bundle)
        }
        // Each emission is a pair of an open flag and an image url, passed to showImagePreview
        // unchanged.
        renderViewModel.imagePreviewLive.observe(viewLifecycleOwner) { action ->
            showImagePreview(action.first, action.second)
        }
    }

    /**
     * Leaves vertical-height mode without saving the height. The held SquareFeature's mode takes
     * the pending orientation from index, and that orientation is written to its record. The
     * buttons, the seek bar, the header, the top mask, the touch layout and the render mode then
     * return to display. These UI steps run whether or not a feature is held.
     */
    fun exitVerticalFeatureMode() {
        val feature = verticalSquareFeature
        feature?.let {
            it.mode = feature.index
        }
        val f = featureViewModel.features.value?.find { it.featureId == feature?.id }

        featureView?.refreshView()
        f?.apply {
            orientation = feature!!.mode
            featureViewModel.updateFeatureModel(this)
        }
        verticalSquareFeature = null
        renderViewModel.postRenderRequest(RenderRequest(2))
        renderViewModel.setOperateMode(OperateMode.DISPLAY)

        findViewById<View>(R.id.makeSure_verticalFeature).visibility = View.INVISIBLE
        findViewById<View>(R.id.cancel_verticalFeature).visibility = View.INVISIBLE
        findViewByIdNullable<View>(R.id.navigation_header_container)?.visibility = View.INVISIBLE
        view?.rootView?.findViewWithTag<View>("top_mask")?.visibility = View.VISIBLE
        verticalSeekBar?.visibility = View.GONE

        // 退出垂直垂直特征编辑模式
        featureViewModel.setVerticalHeightAdjusting(false)
        featureView?.setVerticalSquareFeature(null)
        findViewByIdNullable<RenderTouchLayout2>(R.id.layout_touch)?.setForceEnablePointEditViewTouch(
            false
        )
        renderViewModel.clearSelectFeatureLive().post(false)
        renderViewModel.setSelectedFeature(feature)
    }

    // 核心特征渲染逻辑
    fun updateViewport(
        width: Double,
        height: Double,
        viewMatrix: FloatArray,
        projectionMatrix: FloatArray
    ) {
        // Size and matrices are stored before the zero check. A zero-sized viewport therefore
        // still replaces the matrices but skips all reprojection.
        viewWidth = width.toInt()
        viewHeight = height.toInt()
        this.viewMatrix = viewMatrix
        this.projectionMatrix = projectionMatrix

        if (viewWidth == 0 || viewHeight == 0) {
            return
        }

        featureView?.let {
            // During height adjustment, the stored world height is reprojected so that the edge
            // follows camera changes.
            if (it.isInAdjustableEdit) {
                val existHeight = it.verticalSquareFeatureHeight
                val verticalHeightValue = worldToScreenPoint2(0f, -existHeight, 0f)
                it.setVerticalSquareFeatureHeight(existHeight, verticalHeightValue.y)
            }
        }

        updateFeatureMatrices()
        updateCloseup()
    }

    /**
     * The closeup anchor is the projection of entries 12 to 14 of the bundle's scan pose. This
     * class uses those entries throughout as the x, y, z position of a 4×4 pose. With no bundle,
     * the closeup is cleared.
     */
    fun updateCloseup() {
        val bundle = renderViewModel.getPointCloseupLive().value
        if (bundle == null) {
            closeupView?.setBundleAndAnchor(null, null)
        } else {
            val matrix = bundle.scanModel.matrixArray
            val screenPoint = worldToScreenPoint2(
                matrix[12],
                matrix[13],
                matrix[14]
            )
            closeupView?.setBundleAndAnchor(bundle, screenPoint)
        }
    }

    private fun updateFeatureMatrices() {
        // The list is copied first, so the loop works on a fixed snapshot. Records with no
        // matching view feature are skipped.
        val immutableFeatures = ImmutableList.copyOf(featureViewModel.features.value ?: emptyList())
        immutableFeatures.forEach { matrix ->
            featureView!!.features.find { f ->
                f.id == matrix.featureId
            }?.let { existingFeature ->
                updatePointFromMatrix(existingFeature.anchorPoints.getOrNull(0), matrix.matrixArray1)
                updatePointFromMatrix(existingFeature.anchorPoints.getOrNull(1), matrix.matrixArray2)
                updatePointFromMatrix(existingFeature.anchorPoints.getOrNull(2), matrix.matrixArray3)
                updatePointFromMatrix(existingFeature.anchorPoints.getOrNull(3), matrix.matrixArray4)

                // For a SquareFeature, mode 1 takes the target length from poses 1 and 2, and any
                // other mode takes it from poses 3 and 4. The initial scale always comes from
                // poses 1 and 4, and the width scale is the negated y of pose 1. Because of the !!
                // calls, a square record missing any of these poses throws.
                if (existingFeature is SquareFeature) {
                    if (existingFeature.mode == 1) {
                        existingFeature.setTargetLength(
                            horizontalDistance(
                                matrix.matrixArray1!!,
                                matrix.matrixArray2!!
                            )
                        )
                        existingFeature.setInitialScale(
                            horizontalDistance(
                                matrix.matrixArray1!!,
                                matrix.matrixArray4!!
                            )
                        )
                    } else {
                        existingFeature.setTargetLength(
                            horizontalDistance(
                                matrix.matrixArray3!!,
                                matrix.matrixArray4!!
                            )
                        )
                        existingFeature.setInitialScale(
                            horizontalDistance(
                                matrix.matrixArray1!!,
                                matrix.matrixArray4!!
                            )
                        )
                    }
                    existingFeature.setWidthScale(-matrix.matrixArray1!![13])
                } else if (existingFeature is BearingWallFeature) {
                    // A bearing wall is scaled by the horizontal distance between its first two
                    // poses.
                    existingFeature.setScale(
                        horizontalDistance(
                            matrix.matrixArray1!!,
                            matrix.matrixArray2!!
                        )
                    )
                }
                featureView!!.refreshView()
            }
        }
    }

    /**
     * 刷新特征位置和特写视图
     */
    fun refreshFeatures() {
        updateFeatureMatrices()
        updateCloseup()
    }

    /**
     * Writes a dragged feature back to its record. Each anchor's screen point is unprojected to a
     * world pair, which is stored as entries 12 and 14 of a fresh identity pose. Every anchor
     * keeps the record's elevation, taken from entry 13 of pose 1, or 0 when there is no pose 1.
     * Any earlier rotation in the poses is replaced by identity. Features without a record are
     * ignored.
     */
    private fun saveFeatureToModel(feature: BaseFeature) {
        val existing = featureViewModel.features.value?.find { it.featureId == feature.id }
        if (existing == null) return

        val elevation = existing.matrixArray1?.get(13) ?: 0f
        val anchors = feature.anchorPoints.map { point ->
            val world = screenPointToWorld(point.x, point.y, 0f)
            val matrix = MatrixUtil.identityMatrix()
            matrix[12] = world.x
            matrix[13] = elevation
            matrix[14] = world.y
            matrix
        }

        // Anchors beyond the fourth are dropped. With fewer anchors, the remaining poses stay
        // unchanged.
        anchors.getOrNull(0)?.let { existing.updateMatrix1(it) }
        anchors.getOrNull(1)?.let { existing.updateMatrix2(it) }
        anchors.getOrNull(2)?.let { existing.updateMatrix3(it) }
        anchors.getOrNull(3)?.let { existing.updateMatrix4(it) }

        // A square also saves its mode as the orientation, and a line saves its mirrored flag.
        if (feature is SquareFeature) {
            existing.orientation = feature.mode
        }
        if (feature is LineFeature) {
            existing.localIsInvertedUpDown = feature.isMirrored
        }

        featureViewModel.updateFeatureModel(existing)
    }

    /**
     * radius is not passed on. Only the screen point and the current viewport are used.
     */
    private fun screenPointToWorld(p: Float, z: Float, radius: Float): Float2 {
        return MatrixUtil.screenPointToworld(
            viewWidth,
            viewHeight,
            p,
            z,
            projectionMatrix,
            viewMatrix
        )
    }

    /**
     * The vertical variant of the unprojection. adjustFeatureHeight uses it to turn a screen
     * offset into a world y.
     */
    private fun verticalScreenPointToWorld(p: Float, z: Float): Float2 {
        return MatrixUtil.verticalScreenPointToWorld(
            viewWidth,
            viewHeight,
            p,
            z,
            projectionMatrix,
            viewMatrix
        )
    }

    /**
     * The only preview dialog this fragment keeps. It is replaced each time a new preview opens.
     */
    private var imagePreviewDialog: ImagePreviewFullScreenDialog? = null
    /**
     * A null or empty url closes any dialog. When open is false, a showing dialog is closed, and
     * with no dialog showing nothing happens.
     */
    fun showImagePreview(open: Boolean, imageUrl: String?) {
        if (imageUrl.isNullOrEmpty()) {
            imagePreviewDialog?.dismiss3()
            return
        }
        if (imagePreviewDialog?.isShowing() != true && !open) {
            return
        }
        if (imagePreviewDialog?.isShowing() == true && !open) {
            imagePreviewDialog?.dismiss3()
        } else {
            // Any other case dismisses a dialog still showing and opens a new one, kept in
            // imagePreviewDialog.
            imagePreviewDialog?.dismiss3()
            val dialog = ImagePreviewFullScreenDialog(
                requireActivity(),
                canZoom = false,
                adjustCutOutSize = false,
                src = imageUrl
            )
            imagePreviewDialog = dialog
            dialog.show3()
        }
    }

    /**
     * Projects a world point through the current viewport. Callers use the x and y of the result
     * as screen pixels.
     */
    private fun worldToScreenPoint2(
        x: Float,
        y: Float,
        z: Float
    ): Float3 {
        return MatrixUtil.worldToScreenPoint(
            viewWidth,
            viewHeight,
            x,
            y,
            z,
            projectionMatrix,
            viewMatrix
        )
    }

    /**
     * Distance in the horizontal plane between two pose positions, ignoring entry 13. For example,
     * (1, 5, 2) and (4, 9, 6) give sqrt(9 + 16) = 5.
     */
    fun horizontalDistance(pose1: FloatArray, pose2: FloatArray): Float {
        val dx = pose1[12] - pose2[12]
        val dz = pose1[14] - pose2[14]
        return Math.sqrt((dx * dx + dz * dz).toDouble()).toFloat()
    }

    // 纵向特征
    private var verticalSquareFeature: SquareFeature? = null

    /**
     * A null matrix leaves the point unchanged. A null point still costs a projection but nothing
     * is set.
     */
    fun updatePointFromMatrix(point: Point?, matrix: FloatArray?) {
        if (matrix != null) {
            val screenPoint = worldToScreenPoint2(
                matrix[12],
                matrix[13],
                matrix[14]
            )
            point?.x = screenPoint.x
            point?.y = screenPoint.y
        }
    }

    // 调整长方形特征的垂直高度
    internal fun invokeAdjustFeatureHeight(selectedFeature: BaseFeature, ratio: Float) = adjustFeatureHeight(selectedFeature, ratio)

    /**
     * Turns a drag on a SquareFeature edge into a world height. The pivot offset plus ratio is a
     * screen offset, which is unprojected vertically; the negated world y is the height.
     * Non-square features are ignored. Heights outside min to max are dropped rather than clamped,
     * so the edge stays at the last accepted value.
     */
    private fun adjustFeatureHeight(selectedFeature: BaseFeature, ratio: Float) {
        val feature = selectedFeature as? SquareFeature ?: return

        // Screen offset of the dragged edge, converted to a world height
        val screenHeight = feature.pivotOffset + ratio
        val world = verticalScreenPointToWorld(0f, screenHeight)
        val targetHeight = -world.y

        // Ignore heights outside the allowed range
        val min = FeatureVModel.minFeatureHeight
        val max = FeatureVModel.maxFeatureHeight
        if (targetHeight < min || targetHeight > max) {
            return
        }

        // Update the UI SeekBar
        val progress = ((targetHeight - min) / (max - min) * (verticalSeekBar?.max ?: 1000)).toInt()
        verticalSeekBar?.progress = progress

        // Update the feature height
        featureView?.setVerticalSquareFeatureHeight(targetHeight, screenHeight)
        featureViewModel.setFeatureEnabled(true)
    }
}
