/*
 * Hosts the point-cloud editor, the feature overlay and their controls, and keeps them in step
 * with two shared view models. onViewModelAvailable looks up the views and registers every
 * LiveData observer and provider lambda, so most behavior runs as reactions to view-model changes.
 * Per frame, the editor calls onStarted on its render thread to reproject features, coordinate
 * labels, the ruler and closeup anchors from world to screen coordinates. Feature geometry goes
 * both ways: world matrices stored in FeatureModel are projected to screen anchor points, and
 * edited anchors are projected back onto the ground plane and saved. Vertical feature editing is a
 * modal flow that starts in onVerticalFeatureModeClick and ends in either onVerticalFeatureConfirm
 * or resetVerticalFeature.
 */
package com.lansaren.android.render

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.opengl.Matrix
import android.renderscript.Float4
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.google.common.collect.ImmutableList
import com.lansaren.android.Debug
import com.lansaren.android.base.BuildConfig
import com.lansaren.android.base.Float3
import com.lansaren.android.base.RsBase
import com.lansaren.android.dpToPxInt
import com.lansaren.android.formatFloatTrimmed
import com.lansaren.android.getDimensionForScreen
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.FeatureModel
import com.lansaren.android.model.ManualAlignResult
import com.lansaren.android.model.MultiManualAlignResult
import com.lansaren.android.pointcloudeditor.PCEditorListener
import com.lansaren.android.pointcloudeditor.PointCloudEditorView
import com.lansaren.android.pointcloudeditor.models.OperateMode
import com.lansaren.android.render.baseGeometry.CloudPointShader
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
import com.lansaren.android.render.glutils.ProjectionVision
import com.lansaren.android.render.objects.PointCloudObject
import com.lansaren.android.render.request.RenderRequest
import com.lansaren.android.render.utils.AABBManager
import com.lansaren.android.setViewGone
import com.lansaren.android.setVisibleOrGone
import com.lansaren.android.setVisibleOrGoneByFlag
import com.lansaren.android.showView
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.viewmodel.rsActivityViewModels
import com.lansaren.android.ui.dialog.RsUiCommon2ButtonBottomDialog
import com.lansaren.android.ui.view.CustomRulerView
import com.lansaren.android.utils.MatrixUtil
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.view.DimensionSwitch
import com.lansaren.android.view.ImagePreviewFullScreenDialog
import com.lansaren.android.views.RenderTouchLayout
import java.nio.Buffer
import java.nio.FloatBuffer
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Fragment that owns the point-cloud editor screen and acts as the editor's PCEditorListener, so
 * render lifecycle and file events come back through the override methods below.
 */
class RenderFragment : BaseFragment(), PCEditorListener {

    //region ------ refer ------
    var featureView: FeatureView? = null
    /**
     * Point-cloud editor view; most methods dereference it with !!, so they assume
     * onViewModelAvailable has already run.
     */
    var pointCloudEditorView: PointCloudEditorView? = null
    var coordView: CoordView? = null
    /**
     * Optional closeup image overlay; onStarted anchors it to the screen position of the current
     * closeup shoot result.
     */
    var closeup2DView: Closeup2DView? = null
    /**
     * Optional vertical seek bar that maps linearly between FeatureVModel.minFeatureHeight and
     * maxFeatureHeight while a vertical feature is being edited.
     */
    var verticalSeekBar: SeekBarWithoutClick? = null
    var rulerView: CustomRulerView? = null
    /**
     * Optional label whose text the view model sets through setOnSampleTextChanged.
     */
    var sampleTextView: TextView? = null

    /**
     * The SquareFeature under vertical editing; set in onVerticalFeatureModeClick and cleared back
     * to null on confirm or reset.
     */
    var verticalSquareFeature: SquareFeature? = null
    /**
     * Last full-screen preview built by showImagePreview, kept so it can be dismissed or replaced.
     */
    var imagePreviewDialog: ImagePreviewFullScreenDialog? = null

    /**
     * Shared render state; its LiveData drives almost all of this fragment's behavior.
     */
    internal val renderViewModel: RenderViewModel by rsActivityViewModels()

    /**
     * Shared feature state; its features list is the source of truth for feature world matrices.
     */
    internal val featureViewModel: FeatureVModel by rsActivityViewModels()

    //endregion

    //region ------ group ------
    var groupId = "1000"
    /**
     * Second part of the active group key; with groupId it forms "groupId:secondaryGroupId", and
     * "1000" in either one yields no key.
     */
    var secondaryGroupId = "1000"
    //endregion

    private val aabbManager: AABBManager = AABBManager

    // Accessors for the handler and listener classes of this fragment.
    internal val renderViewModelOf get() = renderViewModel
    internal val featureViewModelOf get() = featureViewModel
    internal val aabbManagerOf get() = aabbManager
    internal val pointCloudEditorOf get() = pointCloudEditorView
    internal val featureViewOf get() = featureView

    //region ------ ruler ------
    private var rulerEnabled: Boolean = true
    //endregion
    //region ------ camera ------
    private var firstListUpdate = true
    /**
     * The first call of onActiveGroupChanged only clears this flag; later calls may refresh the
     * world.
     */
    private var firstGroupUpdate = true
    //endregion

    private val rulerScaleSteps = listOf(10f, 25f, 50f, 100f, 200f, 400f, 800f, 1_600f, 3_200f, 6_400f, 12_800f)
    /**
     * Ruler bounds in pixels; onStarted only accepts a scale step whose on-screen length lies
     * between these two values.
     */
    private val rulerMinPx = 50.dpToPxInt() // 最小显示距离(px)
    private val rulerMaxPx = 100.dpToPxInt() // 最大显示距离(px)

    /**
     * Returns null when either id is "1000", otherwise the joined key, e.g. groupId "3" and
     * secondaryGroupId "7" give "3:7".
     */
    private val activeGroupKey: String?
        get() {
            if (this.groupId == "1000" || this.secondaryGroupId == "1000") {
                return null
            }
            return "${this.groupId}:${this.secondaryGroupId}"
        }

    /**
     * 自动跟随定位
     */
    private fun autoFlowLocate() {
        // Only acts while auto-follow is on: it sets both follow flags and refreshes the location
        // icon, which also pushes the current location to the editor.
        if (this.renderViewModel.autoFlowLocation.value == true) {
            this.pointCloudEditorView!!.bFlowCurLocation = true
            this.pointCloudEditorView!!.bFlowLatitude = true
            this.updateLocationIcon()
        }
    }

    /**
     * The shadow-plugin layout is used only when the activity requests reverse landscape and the
     * build flag is set; every other case gets the default layout.
     */
    override fun layoutRes(): Int {
        if (requireActivity().requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            if (BuildConfig.IS_SHADOW_PLUGIN) {
                return R.layout.render_layout_display_shadow_plugin
            }
        }
        return R.layout.render_layout_display
    }

    /**
     * Wires views, listeners and observers in one pass; the providers registered here are cleared
     * again in onDestroyView.
     */
    override fun onViewModelAvailable(view: View) {
        this.pointCloudEditorView = findViewById<PointCloudEditorView>(R.id.pcEditorView)
        this.sampleTextView = findViewByIdNullable<TextView>(R.id.tv_in_sample)
        // AABBManager receives the screen size plus two callbacks, so every bounds change updates
        // the closeup camera limits and requests a redraw.
        this.aabbManager.init(
            ScreenUtils.screenWidth(requireContext()),
            ScreenUtils.screenHeight(),
            { this.updateCloseupCameraBounds() },
            { this.invalidatePointEdit() }
        )
        // In debug builds every min/max bound change logs the manager's whole state.
        if (Debug.isDebug()) {
            val params = { this.aabbManager.toString() }
            this.aabbManager.setOnMinXChanged { RsLog.logDefault(params()) }
            this.aabbManager.setOnMaxXChanged { RsLog.logDefault(params()) }
            this.aabbManager.setOnMinZChanged { RsLog.logDefault(params()) }
            this.aabbManager.setOnMaxZChanged { RsLog.logDefault(params()) }
        }
        // Point sizes are set on the shader's shared fields, so they apply to every
        // CloudPointShader user, not only to this fragment.
        this.rulerView = findViewByIdNullable<CustomRulerView>(R.id.rulerView)
        CloudPointShader.minPointSize = 50
        CloudPointShader.maxPointSize = 100
        this.coordView = findViewById<CoordView>(R.id.coordView)
        this.closeup2DView = findViewByIdNullable<Closeup2DView>(R.id.closeup2DImage)
        this.featureView = findViewById<FeatureView>(R.id.featureView)
        // The touch layout receives references to the three views so it can route touches; tapping
        // empty space clears the selected feature.
        findViewByIdNullable<RenderTouchLayout>(R.id.layout_touch)?.run {
            featureView = this@RenderFragment.featureView
            pointEditView = this@RenderFragment.pointCloudEditorView
            coordView = this@RenderFragment.coordView
            onClickNothing = { this@RenderFragment.featureView?.clearSelectedFeature() }
        }
        val seekBar = findViewByIdNullable<SeekBarWithoutClick>(R.id.vertical_seekbar)
        this.verticalSeekBar = seekBar
        // On phones the seek bar is moved partly off its right edge by a negative margin; tablets
        // and other layout parameter types keep their margins.
        if (seekBar != null && !ScreenUtils.isTablet() && seekBar.layoutParams is FrameLayout.LayoutParams) {
            (seekBar.layoutParams as FrameLayout.LayoutParams).rightMargin =
                -getDimensionForScreen(R.dimen.rsdp176, R.dimen.pd176).toInt()
        }
        findViewByIdNullable<ImageView>(R.id.iv_location)?.setOnClickListener { onLocationButtonClick(it) }
        this.verticalSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Programmatic progress changes are ignored, so setting progress from
                // onVerticalFeatureDragged or onVerticalFeatureModeClick does not feed back into
                // this listener.
                if (!fromUser || bar == null) {
                    return
                }
                val minFeatureHeight = FeatureVModel.minFeatureHeight
                val maxFeatureHeight = FeatureVModel.maxFeatureHeight
                // Linear map from progress to height, e.g. progress 250 of max 1000 gives min plus
                // a quarter of the range.
                val height = minFeatureHeight + progress.toFloat() / bar.max * (maxFeatureHeight - minFeatureHeight)
                // World height is stored with a negated y axis, so the screen row is found by
                // projecting (0, -height, 0); with no editor the row defaults to 0.
                val screenY = this@RenderFragment.pointCloudEditorView?.worldToScreen(0f, -height, 0f)?.y ?: 0f
                this@RenderFragment.featureView?.setVerticalSquareFeatureHeight(height, screenY)
                this@RenderFragment.featureViewModel.isFeatureEnabled = true
            }

            override fun onStartTrackingTouch(bar: SeekBar?) {
            }

            override fun onStopTrackingTouch(bar: SeekBar?) {
            }
        })
        // The fragment becomes the editor listener, which makes onStarted and the other overrides
        // receive editor events.
        this.pointCloudEditorView?.setEditorListener(this)
        this.featureView?.featureEnable = false
        this.featureView?.featureCallback = RenderFeatureCallback(this)
        // Both labels are set, and any switch change only posts an action to the feature view
        // model; the chosen dimension is not used here.
        findViewByIdNullable<DimensionSwitch>(R.id.feature_dimension_switch)?.run {
            setLabels(
                getString(R.string.rs_text_feature_vertical),
                getString(R.string.rs_text_feature_horizontal)
            )
            // The dimension parameter is unused; the switch action itself is the signal.
            setSwitchListener { dimension ->
                this@RenderFragment.featureViewModel.postSwitchAction()
            }
        }
        findViewById<View>(R.id.btn_verticalFeatureMode).setOnClickListener { onVerticalFeatureModeClick(it) }
        findViewById<View>(R.id.makeSure_verticalFeature).setOnClickListener { onVerticalFeatureConfirm(it) }
        findViewById<View>(R.id.cancel_verticalFeature).setOnClickListener { onVerticalFeatureCancelClick(it) }
        this.closeup2DView?.onImageClickListener = { bundle -> showImagePreview(true, bundle.path) }

        // A true value programmatically clicks the confirm button, running the same path as a user
        // tap.
        this.renderViewModel.configVerticalFeature.observe(viewLifecycleOwner) { onMakeSureAutoClick(it) }
        this.renderViewModel.renderPreference.observe(viewLifecycleOwner) { this.pointCloudEditorView?.setRenderPreference(it) }
        // The filter is applied only when its first component is true; false values are ignored.
        this.renderViewModel.localFilterLiveData().observe(viewLifecycleOwner) { filter ->
            if (filter.first) {
                this.pointCloudEditorView?.setLabelState(filter)
            }
        }
        this.renderViewModel.pointCloudDisplayType.observe(viewLifecycleOwner) { this.pointCloudEditorView?.setPointCloudsType(it) }
        this.renderViewModel.featureEnable.observe(viewLifecycleOwner) { onFeatureEnableChanged(it) }
        this.renderViewModel.clearSelectFeature.observe(viewLifecycleOwner) {
            if (it) {
                this.featureView?.clearSelectedFeature()
            }
        }
        this.renderViewModel.renderRequest.observe(viewLifecycleOwner) { applyRenderRequest(it) }
        this.renderViewModel.isFreedomMoving.observe(viewLifecycleOwner) { this.pointCloudEditorView?.setFreedomMoving(it) }
        this.renderViewModel.displayData.observe(viewLifecycleOwner) { onFeatureModelsChanged(it) }
        this.renderViewModel.dynamicDisplayData.observe(viewLifecycleOwner) { this.pointCloudEditorView?.updateDynamicDisplayData(it) }
        this.renderViewModel.dynamicLineDisplayData.observe(viewLifecycleOwner) { this.pointCloudEditorView?.updateDynamicLineDisplayData(it) }
        this.renderViewModel.panoLocationDisplayData.observe(viewLifecycleOwner) { this.pointCloudEditorView?.setPanoLocation(it) }
        this.renderViewModel.deviceCloseupDisplayData.observe(viewLifecycleOwner) { this.pointCloudEditorView?.setCloseUpObject(it) }
        this.renderViewModel.showCloseUpDetails.observe(viewLifecycleOwner) { showImagePreview(it.first, it.second) }

        // Reads one Float4 per stride from the start of the buffer, e.g. capacity 12 with stride 4
        // gives 3 items, and stride 6 reads the first four floats of each six; it moves the
        // buffer's position.
        fun readFloat4List(buffer: FloatBuffer, stride: Int): List<Float4> {
            val count = buffer.capacity() / stride
            val list = ArrayList<Float4>(count)
            for (index in 0 until count) {
                (buffer as Buffer).position(index * stride)
                // Each record needs at least four floats, so stride must be 4 or more for the
                // reads to stay inside that record.
                val x = buffer.get()
                val y = buffer.get()
                val z = buffer.get()
                val w = buffer.get()
                list.add(Float4(x, y, z, w))
            }
            return list
        }

        // These providers let the view model reach this fragment's views and helpers without
        // holding the fragment itself.
        this.renderViewModel.setFloat4Reader { buffer: FloatBuffer, stride: Int -> readFloat4List(buffer, stride) }
        this.renderViewModel.setGroupIdProvider { this.groupId }
        this.renderViewModel.setPointCloudEditorProvider { this.pointCloudEditorView }
        this.renderViewModel.setFeatureViewProvider { this.featureView }
        this.renderViewModel.highLightAllFloors.observe(viewLifecycleOwner) {
            this.pointCloudEditorView?.setLabelState(it)
        }
        this.renderViewModel.edlEdgeEnhancement.observe(viewLifecycleOwner) { this.pointCloudEditorView?.setEdlEnabled(it) }
        this.renderViewModel.renderBlend.observe(viewLifecycleOwner) { onBlendChanged(it) }
        this.renderViewModel.requestRender.observe(viewLifecycleOwner) { this.invalidatePointEdit() }
        this.renderViewModel.operateMode.observe(viewLifecycleOwner) { onOperateModeChanged(it) }
        this.renderViewModel.multiAlignResultAction.observe(viewLifecycleOwner) { onManualAlignChanged(it) }
        this.renderViewModel.clearMultiAlignCacheAction.observe(viewLifecycleOwner) { onRefreshAlignRequested(it) }
        this.renderViewModel.alignResultAction.observe(viewLifecycleOwner) { onAlignModeChanged(it) }
        this.renderViewModel.selectBeAlignResult.observe(viewLifecycleOwner) { onAlignPointSelected(it) }
        this.renderViewModel.selectObjectLiveData().observe(viewLifecycleOwner) { this.pointCloudEditorView?.selectPointById(it) }
        this.renderViewModel.selectPoint.observe(viewLifecycleOwner) { onCurrentScanChanged(it) }
        this.renderViewModel.selectedPoint.observe(viewLifecycleOwner) {
            this.pointCloudEditorView?.setCurrentSelectObject(this.renderViewModel.findPointCloudObject(it))
        }
        this.renderViewModel.updateCenterMatrix.observe(viewLifecycleOwner) { onLookAtChanged() }
        this.renderViewModel.centerToMatrix.observe(viewLifecycleOwner) { onCameraPositionChanged(it) }
        // The view model can ask for the closeup camera limits to be recomputed, for example after
        // its data changes.
        this.renderViewModel.setOnCameraBoundsRequest { this.updateCloseupCameraBounds() }
        this.renderViewModel.setViewFinder { id: Int -> findViewByIdNullable<View>(id) }
        this.renderViewModel.setOnSampleTextChanged { text: String -> this.sampleTextView?.text = text }
        this.renderViewModel.setSeekBarProvider { this.verticalSeekBar }
        this.renderViewModel.isInFeatureEdit.observe(viewLifecycleOwner) { onPointEditModeSwitch(it) }
        this.renderViewModel.setOnVerticalFeatureCancel { this.resetVerticalFeature() }
        this.renderViewModel.setFeatureViewModelProvider { this.featureViewModel }
        // Each new feature list adds any missing feature views and reprojects all anchors.
        this.featureViewModel.features.observe(viewLifecycleOwner) { onFeatureModelsLoaded(it) }
        this.featureViewModel.addFeatureAction.observe(viewLifecycleOwner) { onFeatureTypeSelected(it) }
        this.renderViewModel.changeFloorAction.observe(viewLifecycleOwner) { onActiveGroupChanged(it) }
        this.renderViewModel.floorClipData.observe(viewLifecycleOwner) {
            this.pointCloudEditorView?.transformPointEdit(it.first, it.second, it.third)
        }
        this.renderViewModel.selectedFeature.observe(viewLifecycleOwner) { updateFeatureButtons(it) }
        this.renderViewModel.scaleLiveData().observe(viewLifecycleOwner) { onScaleChanged(it) }
        this.renderViewModel.groupAlignResultAction.observe(viewLifecycleOwner) { onLockRequested(it) }
        // A snapshot is captured only when a true request arrives and is posted back through
        // renderSnapshot.
        this.renderViewModel.getRenderSnapshot.observe(viewLifecycleOwner) {
            if (it == true) {
                this.renderViewModel.renderSnapshot.postValue(this.pointCloudEditorView?.getRenderSnapshot())
            }
        }
        this.renderViewModel.groupAlignDifference.observe(viewLifecycleOwner) { onGroupMatricesChanged(it) }

        // One shared runnable, so the removeCallbacks calls below can cancel the exact instance
        // that was posted.
        val autoLocationRunnable = Runnable { this.autoFlowLocate() }
        // 处于自动跟随的状态  松手时延迟一段时间后自动修正到定位点
        this.pointCloudEditorView?.bTouchUp?.observe(viewLifecycleOwner) {
            // On touch release any pending re-center is cancelled and, while auto-follow is on,
            // scheduled again after autoFlowDelay, so only one is pending at a time.
            RsLog.logDefault("touch----bTouchUp")
            this.pointCloudEditorView!!.removeCallbacks(autoLocationRunnable)
            if (this.renderViewModel.autoFlowLocation.value == true) {
                this.pointCloudEditorView!!.postDelayed(autoLocationRunnable, this.renderViewModel.autoFlowDelay())
            }
        }
        this.renderViewModel.autoFlowLocation.observe(viewLifecycleOwner) {
            RsLog.logDefault("mRenderViewModel.autoFlowLocation changed value=$it")
            // Toggling auto-follow reschedules in the same way; turning it off just cancels any
            // pending re-center.
            this.pointCloudEditorView!!.removeCallbacks(autoLocationRunnable)
            if (this.renderViewModel.autoFlowLocation.value == true) {
                this.pointCloudEditorView!!.postDelayed(autoLocationRunnable, this.renderViewModel.autoFlowDelay())
            }
        }
        // Any camera move breaks auto-follow; scale start and end show and hide the ruler.
        this.pointCloudEditorView?.bMovedUp?.observe(viewLifecycleOwner) { onTouchMovedUp() }
        this.pointCloudEditorView?.bScaledStart?.observe(viewLifecycleOwner) { onScaleStarted() }
        this.pointCloudEditorView?.bScaledUp?.observe(viewLifecycleOwner) { onScaleEnded() }
    }

    //region ------ life ------
    override fun onResume() {
        // Forces one redraw on return, since the editor only renders on request.
        super.onResume()
        this.invalidatePointEdit()
    }

    override fun onPause() {
        super.onPause()
        // A snapshot is saved only while a scan is selected, tagged with that scan id so a later
        // RenderRequest can move the camera back to it.
        val scanId = this.renderViewModel.selectedPoint.value
        if (scanId != null) {
            this.renderViewModel.renderSnapshot.postValue(this.pointCloudEditorView?.getRenderSnapshot()?.apply { moveInScreenScanId = scanId })
        }
    }

    override fun onDestroyView() {
        // Releases the static AABB state and drops the provider lambdas holding this fragment's
        // views, so the view model no longer reaches destroyed views.
        super.onDestroyView()
        this.aabbManager.reset()
        this.renderViewModel.setPointCloudEditorProvider(null)
        this.renderViewModel.setFeatureViewProvider(null)
        this.renderViewModel.setFloat4Reader(null)
        this.renderViewModel.setSeekBarProvider(null)
        this.renderViewModel.setOnSampleTextChanged(null)
        this.renderViewModel.setViewFinder(null)
    }

    override fun onDestroy() {
        // Editor resources are cleared before the fragment's own destruction.
        this.pointCloudEditorView?.clearAll()
        super.onDestroy()
    }
    //endregion ------

    //region ------ callback (overrides) ------
    override fun onProgress(value: Float) {
        // Progress is forwarded only while the editor has a current point object; otherwise it is
        // dropped.
        val editor = this.pointCloudEditorView
        if (editor != null && editor.getCurrentPointObject() != null) {
            this.renderViewModel.updatePointEdit(value, 2)
        }
    }

    override fun onStarted() {
        // 只在渲染线程中刷新
        val threadName = Thread.currentThread().name
        // Any thread whose name contains "main" is skipped, so the projection work below runs only
        // on the other, rendering threads.
        if (threadName.contains("main")) {
            return
        }
        // Display type 2 gets the scale ruler; the loop tries each step and calls setRuler for
        // every one whose pixel length fits, so with ascending steps the last, largest fitting
        // step is shown.
        if (this.renderViewModel.pointCloudDisplayType.value == 2) {
            this.rulerView?.let { ruler ->
                val scale = this.pointCloudEditorView?.cameraValue?.getZoom() ?: 0f
                val width = this.pointCloudEditorView?.width?.toFloat() ?: 1f
                val height = this.pointCloudEditorView?.height?.toFloat() ?: 1f
                for (step in this.rulerScaleSteps) {
                    val meters = step / 100f
                    val pixels = width * height / width * meters / scale
                    if (pixels >= this.rulerMinPx && pixels <= this.rulerMaxPx) {
                        ruler.setRuler(pixels.toInt(), "${meters.formatFloatTrimmed()}m")
                    }
                }
            }
        }
        // Lines are drawn only outside group alignment.
        this.pointCloudEditorView?.lineEnable = !this.renderViewModel.isInGroupAlign
        // The vertical square's screen row is recomputed every frame because camera moves change
        // the projection of its world height.
        if (this.featureView?.hasVerticalSquareFeature() == true) {
            val height = this.featureView?.verticalSquareFeatureHeight ?: 0f
            val screenPoint = this.pointCloudEditorView?.worldToScreen(0f, -height, 0f) ?: Float3(0f, 0f, 0f)
            this.featureView?.setVerticalSquareFeatureHeight(height, screenPoint.y)
        }
        // Feature anchors are reprojected only while the overlay is visible, avoiding the work
        // when it is hidden.
        if (this.featureView?.visibility == View.VISIBLE) {
            this.syncFeaturePositions()
        }
        // Display type 2 stops here, so the coordinate labels and closeup anchor below are only
        // updated for the other types.
        if (this.renderViewModel.pointCloudDisplayType.value == 2) {
            return
        }
        val yCoordDrawer = this.coordView!!.yCoordDrawer
        // The y labels show only in dimension 2, outside display type 0 and outside group
        // alignment.
        yCoordDrawer.visible = (
            this.pointCloudEditorView?.getCurrentDimension() == 2
                    && this.renderViewModel.pointCloudDisplayType.value != 0
                    && !this.renderViewModel.isInGroupAlign
        )
        // Label fade from zoom: zoom 13 gives 1, 16.5 gives 0.5, 20 gives 0; results below 0 clamp
        // to 0 and above 1 clamp to 1.
        val ratio = 1f - (this.pointCloudEditorView!!.cameraValue.getZoom() - 13f) / 7f
        var alpha = 1f
        if (ratio < 0f) {
            alpha = 0f
        } else if (!(ratio > 1f)) {
            alpha = ratio
        }
        // Label values run from -maxCoord upward by one per index, e.g. maxCoord 50 gives -50 at
        // index 0 and 0 at index 50; each sits 4dp above the projected z position.
        this.coordView!!.yCoordDrawer.coordTexts.forEachIndexed { index, text ->
            val value = (-this.coordView!!.yCoordDrawer.maxCoord + index).toFloat()
            text.location = this.pointCloudEditorView!!.worldToScreen(0f, 0f, value).y - 4.dpToPxInt()
            if (index % 10 != 0) {
                // Minor labels get alpha*102 as a two-digit hex alpha on white, e.g. alpha 0.5
                // gives 51, "33", "#33FFFFFF"; every tenth label keeps the fixed "#99FFFFFF".
                var hex = (alpha * 102.0).roundToInt().toString(16)
                if (hex.length == 1) {
                    hex = "0$hex"
                }
                text.textColor = Color.parseColor("#" + hex + "FFFFFF")
            } else {
                text.textColor = Color.parseColor("#99FFFFFF")
            }
        }
        // The 1D labels are placed along world y with the same negated-height convention, using
        // the index range of yCoordDrawer.
        this.coordView!!.yCoordDrawerFor1D.coordTexts.forEachIndexed { index, text ->
            val value = (-this.coordView!!.yCoordDrawer.maxCoord + index).toFloat()
            text.location = this.pointCloudEditorView!!.worldToScreen(0f, -value, 0f).y
        }
        this.coordView!!.invalidateView()
        // With no closeup result the anchor is cleared; otherwise the translation part of its
        // column-major matrix, elements 12 to 14, is projected to screen.
        val bundle = this.renderViewModel.closeupShootResultDisplayData.value
        if (bundle == null) {
            this.closeup2DView?.setBundleAndAnchor(null, null)
        } else {
            val matrix = bundle.scanModel.matrixArray
            val position = this.pointCloudEditorView?.worldToScreen(matrix[12], matrix[13], matrix[14])
            this.closeup2DView?.setBundleAndAnchor(bundle, position)
        }
    }

    override fun onCancelled() {
        // The view model's after-render hook, if any, runs on cancel.
        this.renderViewModel.afterRenderCallback?.invoke()
    }

    override fun onFinished() {
        // Finishing clears the selected scan and the selected feature.
        this.renderViewModel.setSelectedPoint("")
        this.featureView?.clearSelectedFeature()
    }

    override fun onFailed(id: String?) {
        // During group alignment a failure records a true result with no matrices, unless a true
        // result is already stored.
        if (this.renderViewModel.isInGroupAlign) {
            val lockResult = this.renderViewModel.groupAlignResult.value
            if (lockResult == null || !lockResult.first) {
                this.renderViewModel.setGroupAlignResult(true, null)
            }
        }
    }

    override fun onFileCreated(scanId: String) {
        // A newly created scan file becomes the align point.
        this.renderViewModel.setAlignPoint(scanId)
    }

    override fun onFileSaved(scanId: String) {
        // Saved scans are selected only outside multi-alignment.
        if (!this.renderViewModel.isMultiAligning) {
            this.renderViewModel.setSelectedPoint(scanId)
        }
    }
    //endregion ------

    private fun distanceXZ(first: FloatArray, second: FloatArray): Float {
        // Planar distance using the translation parts of two column-major matrices and ignoring
        // height, e.g. (0,_,0) and (3,_,4) give 5.
        val dx = abs(first[12] - second[12])
        val dz = abs(first[14] - second[14])
        return sqrt(dx * dx + dz * dz)
    }

    /**
     * Inverse of the seek bar listener: a drag offset becomes a screen row, then a world height;
     * heights outside the feature range are ignored, with no seek bar or feature update.
     */
    internal fun onVerticalFeatureDragged(feature: BaseFeature, offset: Float) {
        val squareFeature = feature as? SquareFeature ?: return
        val screenY = squareFeature.pivotOffset + offset
        val worldY = this.pointCloudEditorView?.screenToWorldXY(0f, screenY)?.b ?: 0f
        val height = -worldY
        val minFeatureHeight = FeatureVModel.minFeatureHeight
        val maxFeatureHeight = FeatureVModel.maxFeatureHeight
        if (!(height < minFeatureHeight) && !(height > maxFeatureHeight)) {
            // Height back to progress, e.g. height halfway through the range with max 1000 gives
            // 500; with no seek bar the max falls back to 1000.
            val progress = ((height - minFeatureHeight) / (maxFeatureHeight - minFeatureHeight)
                    * (this.verticalSeekBar?.max ?: 1000)).toInt()
            this.verticalSeekBar?.progress = progress
            this.featureView?.setVerticalSquareFeatureHeight(height, screenY)
            this.featureViewModel.isFeatureEnabled = true
        }
    }

    /**
     * Ids are the current epoch milliseconds as a decimal string.
     */
    private fun generateFeatureId(): String {
        return System.currentTimeMillis().toString()
    }

    /**
     * 取消竖直编辑, 恢复原状
     */
    internal fun resetVerticalFeature() {
        // Leaves vertical edit mode and restores the orientation saved when editing started,
        // writing it back into the matching model.
        this.pointCloudEditorView?.setVerticalEditMode(false)
        val feature = this.verticalSquareFeature
        if (feature != null) {
            val savedOrientation = feature.savedOrientation
            feature.mode = savedOrientation
        }
        val featureModel = this.featureViewModel.features.value?.firstOrNull { it.featureId == feature?.id }
        this.featureView?.refreshView()
        if (featureModel != null) {
            // A model is only found when the feature is non-null, so the assertion here follows
            // from the lookup by feature id.
            featureModel.orientation = feature!!.mode
            this.featureViewModel.updateExistingFeature(featureModel)
        }
        this.verticalSquareFeature = null
        // After the model update the fragment returns to display mode and hides the vertical edit
        // controls, mirroring what onVerticalFeatureModeClick showed.
        this.renderViewModel.notifyRequest(RenderRequest(2))
        this.renderViewModel.setOperateMode(OperateMode.DISPLAY)
        this.findViewById<View>(R.id.makeSure_verticalFeature).visibility = View.INVISIBLE
        this.findViewById<View>(R.id.cancel_verticalFeature).visibility = View.INVISIBLE
        this.findViewByIdNullable<View>(R.id.navigation_header_container)?.visibility = View.INVISIBLE
        // The top mask is searched by tag from the root view, so it can sit outside this
        // fragment's own layout.
        this.view?.rootView?.findViewWithTag<View>("top_mask")?.visibility = View.VISIBLE
        this.verticalSeekBar?.visibility = View.GONE
        this.featureView?.verticalSquareFeature = null
        this.findViewByIdNullable<RenderTouchLayout>(R.id.layout_touch)?.forceEnablePointEditViewTouch = false
        this.renderViewModel.isInFeatureVerticalAlign.postValue(false)
        // The restored feature is reselected so the feature buttons match it again.
        this.renderViewModel.updateSelectedFeature(feature)
    }

    /**
     * Reprojects each stored feature's world matrices to its on-screen anchors; runs every frame
     * from onStarted.
     */
    private fun syncFeaturePositions() {
        val features = this.featureViewModel.features.value
        // Iterates over a copy of the list, so replacing the LiveData value during the loop does
        // not affect this pass.
        val immutableFeatures = ImmutableList.copyOf(features ?: emptyList())
        for (featureModel in immutableFeatures) {
            val feature = this.featureView!!.features.firstOrNull { it.id == featureModel.featureId }
            // A feature that is selected and reports hasActiveMeta is skipped, so anchors being
            // edited are not overwritten by the stored matrices.
            if (feature != null && (feature.status != BaseFeature.Status.Selected || !feature.hasActiveMeta())) {
                syncPointToMatrix(feature.anchorPoints.getOrNull(0), featureModel.matrixArray1)
                syncPointToMatrix(feature.anchorPoints.getOrNull(1), featureModel.matrixArray2)
                syncPointToMatrix(feature.anchorPoints.getOrNull(2), featureModel.matrixArray3)
                syncPointToMatrix(feature.anchorPoints.getOrNull(3), featureModel.matrixArray4)
                if (feature is SquareFeature) {
                    // Square features get their length from the planar distance between anchors 1
                    // and 2 in mode 1, otherwise from anchors 3 and 4; the scale always uses
                    // anchors 1 and 4.
                    if (feature.mode == 1) {
                        feature.setTargetLength(distanceXZ(featureModel.matrixArray1!!, featureModel.matrixArray2!!))
                        feature.setInitialScale(distanceXZ(featureModel.matrixArray1!!, featureModel.matrixArray4!!))
                    } else {
                        feature.setTargetLength(distanceXZ(featureModel.matrixArray3!!, featureModel.matrixArray4!!))
                        feature.setInitialScale(distanceXZ(featureModel.matrixArray1!!, featureModel.matrixArray4!!))
                    }
                    // Width scale is the negated stored y of the first matrix, matching the
                    // negated-height convention.
                    feature.setWidthScale(-featureModel.matrixArray1!![13])
                } else if (feature is BearingWallFeature) {
                    feature.setScale(distanceXZ(featureModel.matrixArray1!!, featureModel.matrixArray2!!))
                }
                this.featureView!!.refreshView()
            }
        }
    }

    /**
     * Only asks the editor to render; it returns before drawing happens.
     */
    fun invalidatePointEdit() {
        this.pointCloudEditorView?.requestRender()
    }

    /**
     * Projects each screen anchor onto the ground and stores it as a translation-only matrix,
     * keeping the old height from matrixArray1, e.g. anchor ground (2, 5) with height -1.5 becomes
     * translation (2, -1.5, 5).
     */
    internal fun saveFeatureMatrices(feature: BaseFeature) {
        val featureModel = this.featureViewModel.features.value?.firstOrNull { it.featureId == feature.id }
            ?: return
        // A model without a first matrix saves every anchor at height 0.
        val height = featureModel.matrixArray1?.get(13) ?: 0f
        val matrices = feature.anchorPoints.map { point ->
            val ground = this.pointCloudEditorView!!.screenToWorldPoint(point.x, point.y, 0f)
            val matrix = MatrixUtil.identityMatrix()
            matrix[12] = ground.a
            matrix[13] = height
            matrix[14] = ground.b
            matrix
        }
        // Only as many matrices as the feature has anchors are written; a two-anchor feature
        // leaves matrices 3 and 4 untouched.
        matrices.getOrNull(0)?.let { featureModel.updateMatrix1(it) }
        matrices.getOrNull(1)?.let { featureModel.updateMatrix2(it) }
        matrices.getOrNull(2)?.let { featureModel.updateMatrix3(it) }
        matrices.getOrNull(3)?.let { featureModel.updateMatrix4(it) }
        // Square features also persist their orientation, and line features their mirrored flag.
        if (feature is SquareFeature) {
            featureModel.orientation = feature.mode
        }
        if (feature is LineFeature) {
            featureModel.localIsInvertedUpDown = feature.mirrored
        }
        this.featureViewModel.updateExistingFeature(featureModel)
    }

    fun showImagePreview(show: Boolean, url: String?) {
        // A null or empty url dismisses any open preview regardless of show.
        if (url.isNullOrEmpty()) {
            this.imagePreviewDialog?.dismiss()
            return
        }
        val dialog = this.imagePreviewDialog
        // With show false, only a dialog that is showing is closed. With show true, any dialog
        // still showing is dismissed and a new one is built and replaces the reference.
        if (!show) {
            if (dialog?.isShowing == true) dialog.dismiss()
            return
        }
        dialog?.dismiss()
        val activity = requireActivity()
        ImagePreviewFullScreenDialog(activity, false, false, url).also { this.imagePreviewDialog = it }.show3()
    }

    /**
     * Display type 0 gets a fixed wide clip area and scale cap; type 2 is left to
     * updateCloseupCameraBounds.
     */
    fun updateCameraBounds() {
        val type = this.renderViewModel.pointCloudDisplayType.value
        if (type == 0) {
            this.pointCloudEditorView?.setClipRange(-2000f, 2000f, -2000f, 2000f)
            this.pointCloudEditorView?.setCameraMaxScale(20f)
            return
        }
        if (type == 2) {
            return
        }
        // With a group set, only point clouds whose colorMode text equals groupId count toward the
        // bounds.
        var list: List<PointCloudObject>? = this.renderViewModel.displayData.value
        if (this.groupId != "1000") {
            list = this.renderViewModel.displayData.value?.filter {
                it.colorMode.toString() == this.groupId
            }
        }
        // The equality checks against the initial values make the first cloud set all four bounds.
        var maxX = Float.MIN_VALUE
        var minX = Float.MAX_VALUE
        var maxZ = Float.MIN_VALUE
        var minZ = Float.MAX_VALUE
        list?.forEach { pointCloud ->
            val center = pointCloud.getPosition()
            val x = center.x
            if (x < minX || minX == Float.MAX_VALUE) {
                minX = x
            }
            if (x > maxX || maxX == Float.MIN_VALUE) {
                maxX = x
            }
            val z = center.z
            if (z < minZ || minZ == Float.MAX_VALUE) {
                minZ = z
            }
            if (z > maxZ || maxZ == Float.MIN_VALUE) {
                maxZ = z
            }
        }
        // No clouds collapse the bounds to the origin, giving a 20 by 20 clip area and a max scale
        // of 20.
        if (list.isNullOrEmpty()) {
            maxX = 0f
            minX = 0f
            minZ = 0f
            maxZ = 0f
        }
        // Worked case: x in [2, 8] and z in [-1, 5] give clip [-8, 18] by [-11, 15], area 676, max
        // scale 26, capped at 75.
        val left = minX - 10f
        val right = maxX + 10f
        val top = minZ - 10f
        val bottom = maxZ + 10f
        this.pointCloudEditorView?.setClipRange(left, right, top, bottom)
        var maxScale = sqrt((right - left) * (bottom - top))
        if (maxScale > 75f) {
            maxScale = 75f
        }
        this.pointCloudEditorView?.setCameraMaxScale(maxScale)
    }

    /**
     * Only display type 2 applies these limits: a huge clip area, minimum scale 2, and a maximum
     * scale from the static AABB.
     */
    internal fun updateCloseupCameraBounds() {
        if (this.renderViewModel.pointCloudDisplayType.value == 2) {
            this.pointCloudEditorView?.setClipRange(-200000f, 200000f, -200000f, 200000f)
            this.pointCloudEditorView?.setCameraMinScale(2f)
            // Max scale is 1.5 times the square root of the AABB area, floored at 50, e.g. a 40 by
            // 10 box gives 30, raised to 50.
            var maxScale = sqrt((AABBManager.maxX - AABBManager.minX) * (AABBManager.maxZ - AABBManager.minZ)) * 1.5f
            if (maxScale < 50f) {
                maxScale = 50f
            }
            this.pointCloudEditorView?.setCameraMaxScale(maxScale)
        }
    }

    /**
     * Pushes the current location back to the editor, then picks the icon for the follow state:
     * north-following at full size, plain following or not following at 0.8 scale.
     */
    fun updateLocationIcon() {
        val editor = this.pointCloudEditorView ?: return
        editor.updateCurLocation(editor.getCurLocation())
        val locationView = findViewByIdNullable<ImageView>(R.id.iv_location)
        if (editor.bFlowCurLocation && editor.bFlowLatitude) {
            locationView?.setImageResource(R.drawable.render_ic_location_north)
            locationView?.scaleX = 1f
            locationView?.scaleY = 1f
        } else if (editor.bFlowCurLocation) {
            locationView?.setImageResource(R.drawable.render_ic_location_fill)
            locationView?.scaleX = 0.8f
            locationView?.scaleY = 0.8f
        } else {
            locationView?.setImageResource(R.drawable.render_ic_location)
            locationView?.scaleX = 0.8f
            locationView?.scaleY = 0.8f
        }
    }

    /**
     * A null matrix leaves the point untouched; a null point still costs one projection.
     */
    fun syncPointToMatrix(point: Point?, matrix: FloatArray?) {
        if (matrix == null) {
            return
        }
        // The matrix translation (elements 12 to 14) is projected and written into the point's
        // screen x and y.
        val screen = this.pointCloudEditorView!!.worldToScreen(matrix[12], matrix[13], matrix[14])
        point?.x = screen.x
        point?.y = screen.y
    }

    private fun onScaleChanged(it: Float) {
        // Scale updates from the view model apply to every display type except 2.
        if (this.renderViewModel.pointCloudDisplayType.value != 2) {
            this.pointCloudEditorView?.setCameraScale(it)
        }
    }

    /**
     * A null value is ignored; true commits the group edit, posts its matrices in insertion order
     * and refreshes bounds and world; false cancels the current operation.
     */
    private fun onLockRequested(it: Boolean?) {
        if (it == null) {
            return
        }
        if (it) {
            val groupMatrices = this.pointCloudEditorView?.finishGroupEdit()
            if (groupMatrices != null) {
                // Each value is copied into a FloatArray in a LinkedHashMap, keeping the editor's
                // key order.
                val matrices = groupMatrices.mapValuesTo(LinkedHashMap()) { entry -> entry.value.toFloatArray() }
                this.renderViewModel.setGroupAlignResult(true, matrices)
            }
            this.updateCameraBounds()
            this.pointCloudEditorView?.refreshWorld()
            this.pointCloudEditorView?.requestRender()
        } else {
            this.pointCloudEditorView?.cancelCurrentOperate()
        }
    }

    /**
     * Without unsaved vertical changes the edit resets at once; otherwise a two-button dialog asks
     * first, and only confirm resets.
     */
    private fun onVerticalFeatureCancelClick(v: View) {
        if (!this.featureViewModel.isFeatureEnabled) {
            this.resetVerticalFeature()
            return
        }
        RsUiCommon2ButtonBottomDialog(requireContext())
            .setTitle(getString(R.string.rs_text_exit_dialog_title))
            .setDesc(getString(R.string.rs_text_exit_dialog_desc))
            .setCancelButton(getString(R.string.rs_cancel)) {}
            .setConfirmButton(getString(R.string.rs_text_confirm)) { this.resetVerticalFeature() }
            .setCloseButton(true) {}
            .show3()
    }

    /**
     * Moves every stored feature point of a floor by that floor's transform; features whose floor
     * has no entry are skipped.
     */
    private fun onGroupMatricesChanged(map: Map<Int, FloatArray>?) {
        if (map == null) {
            return
        }
        val features = this.featureViewModel.features.value ?: return
        for (featureModel in features) {
            val transform = map[featureModel.floorIndex] ?: continue
            // Each translation is treated as a homogeneous point with w 1, so the transform's
            // rotation and translation both apply, e.g. a pure shift by (1, 0, 2) moves (3, 0, 4)
            // to (4, 0, 6).
            featureModel.matrixArray1?.let { matrix ->
                val position = floatArrayOf(matrix[12], matrix[13], matrix[14], 1f)
                val result = FloatArray(4)
                Matrix.multiplyMV(result, 0, transform, 0, position, 0)
                matrix[12] = result[0]
                matrix[13] = result[1]
                matrix[14] = result[2]
                featureModel.updateMatrix1(matrix)
            }
            featureModel.matrixArray2?.let { matrix ->
                val position = floatArrayOf(matrix[12], matrix[13], matrix[14], 1f)
                val result = FloatArray(4)
                Matrix.multiplyMV(result, 0, transform, 0, position, 0)
                matrix[12] = result[0]
                matrix[13] = result[1]
                matrix[14] = result[2]
                featureModel.updateMatrix2(matrix)
            }
            featureModel.matrixArray3?.let { matrix ->
                val position = floatArrayOf(matrix[12], matrix[13], matrix[14], 1f)
                val result = FloatArray(4)
                Matrix.multiplyMV(result, 0, transform, 0, position, 0)
                matrix[12] = result[0]
                matrix[13] = result[1]
                matrix[14] = result[2]
                featureModel.updateMatrix3(matrix)
            }
            // Matrix 4 is handled last, so skipping to the next model when it is null loses
            // nothing from this model.
            val matrix4 = featureModel.matrixArray4 ?: continue
            val position = floatArrayOf(matrix4[12], matrix4[13], matrix4[14], 1f)
            val result = FloatArray(4)
            Matrix.multiplyMV(result, 0, transform, 0, position, 0)
            matrix4[12] = result[0]
            matrix4[13] = result[1]
            matrix4[14] = result[2]
            featureModel.updateMatrix4(matrix4)
        }
    }

    /**
     * Builds a translation-only matrix at the editor's look-at center and stores it as the center
     * matrix.
     */
    private fun onLookAtChanged() {
        val newMatrix = MatrixUtil.identityMatrix()
        newMatrix[12] = this.pointCloudEditorView!!.getLookAtCenter()[0]
        newMatrix[13] = this.pointCloudEditorView!!.getLookAtCenter()[1]
        newMatrix[14] = this.pointCloudEditorView!!.getLookAtCenter()[2]
        this.renderViewModel.setCenterMatrix(newMatrix)
    }

    /**
     * Moves the camera to the matrix translation; the flag is passed as true only when it is
     * exactly true.
     */
    private fun onCameraPositionChanged(it: Pair<FloatArray, Boolean?>) {
        val matrix = it.first
        this.pointCloudEditorView?.moveTo(Float3(matrix[12], matrix[13], matrix[14]), null, it.second == true)
    }

    /**
     * Feature edit hides all point clouds, and leaving it restores them.
     */
    private fun onPointEditModeSwitch(it: Boolean) {
        if (it) {
            this.pointCloudEditorView?.hideAllPointClouds()
        } else {
            this.pointCloudEditorView?.resetAllPointClouds()
        }
    }

    /**
     * The editor's selected scan and the view model's selected point are set to the same id.
     */
    private fun onCurrentScanChanged(it: String) {
        this.pointCloudEditorView?.setCurrentSelectScan(it)
        this.renderViewModel.setSelectedPoint(it)
    }

    /**
     * For each stored model, finds or creates the matching feature view, then projects its
     * matrices onto the feature's anchors.
     */
    private fun onFeatureModelsLoaded(it: List<FeatureModel>) {
        for (featureModel in it) {
            // Existing features only get their group refreshed; their type is not checked again.
            var matchFeature: BaseFeature? = this.featureView!!.features.firstOrNull { feature ->
                feature.id == featureModel.featureId
            }
            matchFeature?.featureGroup = featureModel.groupId()
            if (matchFeature == null) {
                // Feature type codes pick the class; unknown codes get a NoneFeature, and the
                // placeholder points are overwritten by the matrix projection below.
                matchFeature = when (featureModel.featureType) {
                    1 -> MirrorFeature(
                        featureModel.featureId,
                        featureModel.groupId(),
                        Point(100f, 100f),
                        Point(320f, 200f),
                        featureModel.localIsInvertedUpDown,
                        { saveFeatureMatrices(it) },
                        { invalidatePointEdit() }
                    )

                    // Types 2 and 5 take the stored orientation and four corners; only type 2 also
                    // gets the vertical drag callback.
                    2 -> Mirror3dFeature(
                        featureModel.featureId,
                        featureModel.groupId(),
                        featureModel.orientation,
                        Point(100f, 100f),
                        Point(300f, 100f),
                        Point(100f, 200f),
                        Point(300f, 200f),
                        { saveFeatureMatrices(it) },
                        { invalidatePointEdit() },
                        { feature, offset -> onVerticalFeatureDragged(feature, offset) }
                    )

                    3 -> WindowFeature(
                        featureModel.featureId,
                        featureModel.groupId(),
                        Point(100f, 100f),
                        Point(320f, 200f),
                        featureModel.localIsInvertedUpDown,
                        { saveFeatureMatrices(it) },
                        { invalidatePointEdit() }
                    )

                    4 -> ScissorsFeature(
                        featureModel.featureId,
                        featureModel.groupId(),
                        Point(100f, 100f),
                        Point(320f, 200f),
                        featureModel.localIsInvertedUpDown,
                        { saveFeatureMatrices(it) },
                        { invalidatePointEdit() }
                    )

                    5 -> Scissors3dFeature(
                        featureModel.featureId,
                        featureModel.groupId(),
                        featureModel.orientation,
                        Point(100f, 100f),
                        Point(300f, 100f),
                        Point(100f, 200f),
                        Point(300f, 200f),
                        { saveFeatureMatrices(it) }
                    )

                    6 -> BearingWallFeature(
                        featureModel.featureId,
                        featureModel.groupId(),
                        Point(100f, 100f),
                        Point(320f, 200f),
                        { saveFeatureMatrices(it) },
                        { invalidatePointEdit() }
                    )

                    else -> NoneFeature(featureModel.featureId)
                }
                // New features are added before projection, so the anchors they get are the stored
                // positions rather than the placeholders.
                this.featureView!!.addFeature(matchFeature)
            }
            // 更新点数据库矩阵
            syncPointToMatrix(matchFeature.anchorPoints.getOrNull(0), featureModel.matrixArray1)
            // Anchors beyond the feature's count are null and skipped by syncPointToMatrix.
            syncPointToMatrix(matchFeature.anchorPoints.getOrNull(1), featureModel.matrixArray2)
            syncPointToMatrix(matchFeature.anchorPoints.getOrNull(2), featureModel.matrixArray3)
            syncPointToMatrix(matchFeature.anchorPoints.getOrNull(3), featureModel.matrixArray4)

            //刷新矩阵
            this.featureView!!.refreshView()
            // Refresh and redraw run once per model, inside the loop.
            this.invalidatePointEdit()
        }
    }

    /**
     * Creates a new, selected feature centered in the overlay, one third of its width wide; types
     * 1 and 2 can instead derive their geometry from the previously selected feature.
     */
    private fun onFeatureTypeSelected(it: Pair<Int, BaseFeature?>) {
        // Without a feature view the size falls back to 1080 by 1920, though the features are only
        // added when the view exists.
        val viewWidth = this.featureView?.width?.toFloat() ?: 1080f
        val viewHeight = this.featureView?.height?.toFloat() ?: 1920f
        val defaultWidth = viewWidth / 3f
        // New features join the active group key, or "groupId:" when the secondary id is unset.
        val activeKey = this.activeGroupKey ?: "${this.groupId}:"
        when (it.first) {
            1 -> {
                val centerX = viewWidth / 2f
                val halfWidth = defaultWidth / 2f
                val centerY = viewHeight / 2f
                // A previous Mirror3dFeature collapses to a line from the midpoint of its left
                // edge to the midpoint of its right edge.
                var startPoint = Point(centerX - halfWidth, centerY)
                var endPoint = Point(centerX + halfWidth, centerY)
                (it.second as? Mirror3dFeature)?.let { previousFeature ->
                    startPoint = Point(
                        (previousFeature.pointTopLeft.x + previousFeature.pointBottomLeft.x) / 2f,
                        (previousFeature.pointTopLeft.y + previousFeature.pointBottomLeft.y) / 2f
                    )
                    // Right-edge midpoint, e.g. corners (300,100) and (300,200) give (300,150).
                    endPoint = Point(
                        (previousFeature.pointTopRight.x + previousFeature.pointBottomRight.x) / 2f,
                        (previousFeature.pointTopRight.y + previousFeature.pointBottomRight.y) / 2f
                    )
                }
                // The new feature is selected immediately, so it is ready for editing.
                this.featureView?.let { view ->
                    val feature = MirrorFeature(
                        generateFeatureId(), activeKey, startPoint, endPoint, false,
                        { saveFeatureMatrices(it) },
                        { invalidatePointEdit() }
                    )
                    feature.status = BaseFeature.Status.Selected
                    view.addFeature(feature)
                }
            }

            2 -> {
                val centerX = viewWidth / 2f
                val halfWidth = defaultWidth / 2f
                val centerY = viewHeight / 2f
                // Default square: corners at half the default width around the center, in
                // top-left, top-right, bottom-right, bottom-left order.
                var startTopPoint = Point(centerX - halfWidth, centerY - halfWidth)
                var endTopPoint = Point(centerX + halfWidth, centerY - halfWidth)
                var endBottomPoint = Point(centerX + halfWidth, centerY + halfWidth)
                var startBottomPoint = Point(centerX - halfWidth, centerY + halfWidth)
                (it.second as? MirrorFeature)?.let { previousFeature ->
                    val dx = previousFeature.pointAnchorRight.x - previousFeature.pointAnchorLeft.x
                    // A previous MirrorFeature is widened into a rectangle by offsetting its line
                    // along the normal by halfWidth, e.g. anchors (0,0) and (200,0) with halfWidth
                    // 60 give top corners at y -60 and bottom at y 60.
                    val dy = previousFeature.pointAnchorRight.y - previousFeature.pointAnchorLeft.y
                    val length = sqrt(dx * dx + dy * dy)
                    // Dividing by the length normalizes the direction, so the offset distance is
                    // always halfWidth.
                    val offsetX = dy / length * halfWidth
                    val offsetY = dx / length * halfWidth
                    startTopPoint = Point(previousFeature.pointAnchorLeft.x + offsetX, previousFeature.pointAnchorLeft.y - offsetY)
                    endTopPoint = Point(previousFeature.pointAnchorRight.x + offsetX, previousFeature.pointAnchorRight.y - offsetY)
                    endBottomPoint = Point(previousFeature.pointAnchorRight.x - offsetX, previousFeature.pointAnchorRight.y + offsetY)
                    startBottomPoint = Point(previousFeature.pointAnchorLeft.x - offsetX, previousFeature.pointAnchorLeft.y + offsetY)
                }
                this.featureView?.let { view ->
                    val feature = Mirror3dFeature(
                        generateFeatureId(), activeKey, 2,
                        startTopPoint, endTopPoint, endBottomPoint, startBottomPoint,
                        { saveFeatureMatrices(it) },
                        { invalidatePointEdit() },
                        { feature, offset -> onVerticalFeatureDragged(feature, offset) }
                    )
                    feature.status = BaseFeature.Status.Selected
                    view.addFeature(feature)
                }
            }

            3 -> {
                this.featureView?.let { view ->
                    val centerX = viewWidth / 2f
                    val halfWidth = defaultWidth / 2f
                    val centerY = viewHeight / 2f
                    val feature = WindowFeature(
                        generateFeatureId(), activeKey,
                        Point(centerX - halfWidth, centerY),
                        Point(centerX + halfWidth, centerY),
                        false,
                        { saveFeatureMatrices(it) },
                        { invalidatePointEdit() }
                    )
                    feature.status = BaseFeature.Status.Selected
                    view.addFeature(feature)
                }
            }

            4 -> {
                this.featureView?.let { view ->
                    val centerX = viewWidth / 2f
                    val halfWidth = defaultWidth / 2f
                    val centerY = viewHeight / 2f
                    val feature = ScissorsFeature(
                        generateFeatureId(), activeKey,
                        Point(centerX - halfWidth, centerY),
                        Point(centerX + halfWidth, centerY),
                        false,
                        { saveFeatureMatrices(it) },
                        { invalidatePointEdit() }
                    )
                    feature.status = BaseFeature.Status.Selected
                    view.addFeature(feature)
                }
            }

            // Type 5 starts as an axis-aligned square of side defaultWidth with orientation 1.
            5 -> {
                this.featureView?.let { view ->
                    val centerX = viewWidth / 2f
                    val halfWidth = defaultWidth / 2f
                    val left = centerX - halfWidth
                    val centerY = viewHeight / 2f
                    val top = centerY - halfWidth
                    val right = centerX + halfWidth
                    val bottom = centerY + halfWidth
                    val feature = Scissors3dFeature(
                        generateFeatureId(), activeKey, 1,
                        Point(left, top),
                        Point(right, top),
                        Point(right, bottom),
                        Point(left, bottom),
                        { saveFeatureMatrices(it) }
                    )
                    feature.status = BaseFeature.Status.Selected
                    view.addFeature(feature)
                }
            }

            6 -> {
                this.featureView?.let { view ->
                    val centerX = viewWidth / 2f
                    val halfWidth = defaultWidth / 2f
                    val centerY = viewHeight / 2f
                    val feature = BearingWallFeature(
                        generateFeatureId(), activeKey,
                        Point(centerX - halfWidth, centerY),
                        Point(centerX + halfWidth, centerY),
                        { saveFeatureMatrices(it) },
                        { invalidatePointEdit() }
                    )
                    feature.status = BaseFeature.Status.Selected
                    view.addFeature(feature)
                }
            }
        }
        // One redraw covers every branch, including unknown types that add nothing.
        this.invalidatePointEdit()
    }

    /**
     * The group id comes from the first element of the array, which must be non-null and
     * non-empty; the float sets the section scale.
     */
    private fun onActiveGroupChanged(it: Pair<Float, IntArray?>) {
        this.groupId = it.second!!.first().toString()
        // The overlay's active group is "null" when there is no full key and is set again below.
        this.featureView?.activeGroup = this.activeGroupKey ?: "null"
        // Group "1000" hides all point clouds and clears the section map; any other group sets the
        // map from floorsIndexMap and shows the clouds.
        if (this.groupId == "1000") {
            this.pointCloudEditorView?.hideAllPointClouds()
            this.pointCloudEditorView?.setSectionIndexScale(it.first, null)
        } else {
            this.pointCloudEditorView?.setSectionIndexMap(it.first, it.second, this.renderViewModel.floorsIndexMap)
            this.pointCloudEditorView?.resetAllPointClouds()
        }
        // With only the primary group set, the overlay uses "groupId:", matching the key used when
        // creating features.
        if (this.secondaryGroupId == "1000" && this.groupId != "1000") {
            this.featureView?.activeGroup = "${this.groupId}:"
        } else {
            this.featureView?.activeGroup = this.activeGroupKey ?: "null"
        }
        // Camera bounds are recomputed only in display mode (or with no mode yet) and outside
        // group alignment.
        if ((this.renderViewModel.operateMode.value == null || this.renderViewModel.operateMode.value == OperateMode.DISPLAY)
            && !this.renderViewModel.isInGroupAlign
        ) {
            this.updateCameraBounds()
        }
        // The first group change is only recorded; later ones refresh the world for display type 2
        // in display mode.
        if (firstGroupUpdate) {
            firstGroupUpdate = false
        } else {
            if (renderViewModel.pointCloudDisplayType.value == 2
                && (renderViewModel.operateMode.value == null || renderViewModel.operateMode.value == OperateMode.DISPLAY)
                && !renderViewModel.isInGroupAlign
            ) {
                pointCloudEditorView?.refreshWorld()
                pointCloudEditorView?.requestRender()
            }
        }
    }

    /**
     * Pushes the new point-cloud list to the editor, then decides visibility: hidden during
     * multi-alignment or with group "1000", shown otherwise.
     */
    private fun onFeatureModelsChanged(it: List<PointCloudObject>) {
        this.pointCloudEditorView?.updateDisplayData(it)
        if (this.renderViewModel.isMultiAligning) {
            this.pointCloudEditorView?.hideAllPointClouds()
            this.invalidatePointEdit()
        } else if (this.groupId == "1000") {
            this.pointCloudEditorView?.hideAllPointClouds()
        } else {
            this.pointCloudEditorView?.resetAllPointClouds()
        }
        // Bounds are recomputed for display types other than 2 in display mode (or with no mode
        // yet) outside group alignment.
        if (renderViewModel.pointCloudDisplayType.value != 2
            && (renderViewModel.operateMode.value == null
                    || renderViewModel.operateMode.value == OperateMode.DISPLAY)
            && !renderViewModel.isInGroupAlign
        ) {
            this.updateCameraBounds()
        }
        // The first list is only recorded; this check also needs an explicit DISPLAY mode, unlike
        // the group-change path, which accepts a null mode.
        if (firstListUpdate) {
            firstListUpdate = false
        } else {
            if (renderViewModel.pointCloudDisplayType.value == 2
                && renderViewModel.operateMode.value == OperateMode.DISPLAY
                && !renderViewModel.isInGroupAlign
            ) {
                pointCloudEditorView?.refreshWorld()
                pointCloudEditorView?.requestRender()
            }
        }
    }

    private fun onBlendChanged(it: Boolean) {
        // Blend on gives factor 0 and blend off gives 1.
        val blendFactor = if (it) 0.0f else 1.0f
        this.pointCloudEditorView?.blendFactor = blendFactor
    }

    private fun onOperateModeChanged(it: OperateMode?) {
        // DISPLAY shows the overlay only for display type 2 and otherwise leaves its visibility as
        // it was; FEATURE_EDITOR shows it; any other mode hides it.
        if (it == OperateMode.DISPLAY) {
            if (renderViewModel.pointCloudDisplayType.value == 2) {
                featureView?.visibility = View.VISIBLE
            }
        } else if (it == OperateMode.FEATURE_EDITOR) {
            featureView?.visibility = View.VISIBLE
        } else {
            featureView?.visibility = View.GONE
        }
        pointCloudEditorView?.setOperateMode(it!!)
    }

    /**
     * Collects the editor's cached matrices per scan id into results carrying the given flag, and
     * keeps the changed flag from any previous multi-align result.
     */
    private fun onManualAlignChanged(it: Boolean) {
        val pointIdArray = ArrayList<ManualAlignResult>()
        val alignMatrices = pointCloudEditorView!!.collectMatrixCaches(it)
        for (id in alignMatrices.keys) {
            pointIdArray.add(ManualAlignResult(it, id, alignMatrices[id]!!))
        }
        // Without a previous result the changed flag is false.
        val previousResult = renderViewModel.multiAlignResult.value
        this.renderViewModel.setMultiAlignResult(
            MultiManualAlignResult(previousResult != null && previousResult.changed, pointIdArray)
        )
    }

    /**
     * Only a true value restores the editor's multi-edit matrices.
     */
    private fun onRefreshAlignRequested(it: Boolean) {
        if (it) {
            pointCloudEditorView!!.restoreMultiEditMatrices()
        }
    }

    private fun onAlignModeChanged(mode: Int) {
        // Modes 1 and above ask the editor for the transform with a true flag; an empty result
        // ends the call without an alignment result.
        val result = pointCloudEditorView!!.takeOperateTransform(mode >= 1)
        if (result.isEmpty()) return

        // Without a selected scan object nothing is stored; otherwise the transform becomes its
        // local matrix.
        val scanObject = this.renderViewModel.getSelectedPointCloudObject() ?: return
        scanObject.setLocalMatrix(result)
        // Modes 1 and 2 post the transform, with mode 2 adding a true final flag; mode 3 posts the
        // center matrix instead; other modes post a false result.
        when (mode) {
            1 -> {
                this.renderViewModel.setAlignResult(ManualAlignResult(true, scanObject.scanId, result))
            }

            2 -> {
                this.renderViewModel.setAlignResult(ManualAlignResult(true, scanObject.scanId, result, true))
            }

            3 -> {
                this.renderViewModel.setAlignResult(
                    ManualAlignResult(true, scanObject.scanId, renderViewModel.getCenterMatrix(), false)
                )
            }

            else -> {
                this.renderViewModel.setAlignResult(ManualAlignResult(false, scanObject.scanId, result))
            }
        }
    }

    /**
     * True picks the editor's selected scan as the scan to be aligned and clears the align point;
     * a null scan id ends the call with nothing changed.
     */
    private fun onAlignPointSelected(it: Boolean?) {
        if (it == true) {
            val pointId = this.pointCloudEditorView?.getCurrentSelectScanId(it)
                ?: return
            // False or null only clears the align point.
            RsLog.logDefault("选择新的被对齐的点 $pointId")
            this.renderViewModel.setBeAlignPoint(pointId)
            this.renderViewModel.setAlignPoint("")
        } else {
            this.renderViewModel.setAlignPoint("")
        }
    }

    /**
     * Commits the vertical edit: the current height goes into the model, orientation is saved, and
     * the edit controls are hidden; without a matching model or feature nothing changes.
     */
    private fun onVerticalFeatureConfirm(it: View) {
        // The feature height is negated into world y, e.g. height 1.2 becomes -1.2, and
        // setWidthScale negates it back to 1.2.
        val heightCurrent = -(this.featureView?.verticalSquareFeatureHeight ?: 0F)
        val feature = this.verticalSquareFeature
        val featureModel = this.featureViewModel.features.value?.firstOrNull { model -> model.featureId == feature?.id }
        if (feature != null && featureModel != null) {
            // Unlike resetVerticalFeature, the navigation header and top mask are not touched
            // here.
            feature.setWidthScale(-heightCurrent)
            featureModel.orientation = feature.mode
            featureModel.setHeight(heightCurrent)
            this.featureView?.refreshView()
            this.featureViewModel.updateExistingFeature(featureModel)

            // 保存... 数据处理
            this.verticalSquareFeature = null
            this.renderViewModel.notifyRequest(RenderRequest(2))
            this.renderViewModel.setOperateMode(OperateMode.DISPLAY)
            it.visibility = View.INVISIBLE
            this.findViewById<View>(R.id.cancel_verticalFeature).visibility = View.INVISIBLE
            this.featureView?.verticalSquareFeature = null
            this.findViewByIdNullable<RenderTouchLayout>(R.id.layout_touch)
                ?.forceEnablePointEditViewTouch = false
            this.renderViewModel.isInFeatureVerticalAlign.postValue(false)
            this.renderViewModel.updateSelectedFeature(feature)
            this.featureViewModel.isFeatureEnabled = false
        }
    }

    /**
     * Shows the vertical-edit button and dimension switch per selected type; only the mirror types
     * show the switch, forced to 2 or 3.
     */
    private fun updateFeatureButtons(it: BaseFeature?) {
        // Any other feature type, such as BearingWallFeature, leaves both controls as they are.
        when {
            it is MirrorFeature -> {
                this.findViewById<View>(R.id.btn_verticalFeatureMode).visibility = View.GONE
                this.findViewById<DimensionSwitch>(R.id.feature_dimension_switch).run {
                    visibility = View.VISIBLE
                    setDimensionForce(2)
                }
            }

            it is Mirror3dFeature -> {
                this.findViewById<View>(R.id.btn_verticalFeatureMode).visibility = View.VISIBLE
                this.findViewById<DimensionSwitch>(R.id.feature_dimension_switch).run {
                    visibility = View.VISIBLE
                    setDimensionForce(3)
                }
            }

            it is WindowFeature -> {
                this.findViewById<View>(R.id.btn_verticalFeatureMode).visibility = View.GONE
                this.findViewById<View>(R.id.feature_dimension_switch).visibility = View.GONE
            }

            it is ScissorsFeature -> {
                this.findViewById<View>(R.id.btn_verticalFeatureMode).visibility = View.GONE
                this.findViewById<View>(R.id.feature_dimension_switch).visibility = View.GONE
            }

            it is Scissors3dFeature -> {
                this.findViewById<View>(R.id.btn_verticalFeatureMode).visibility = View.VISIBLE
                this.findViewById<View>(R.id.feature_dimension_switch).visibility = View.GONE
            }

            //未选中任何 feature
            it == null -> {
                this.findViewById<View>(R.id.btn_verticalFeatureMode).visibility = View.GONE
                this.findViewById<View>(R.id.feature_dimension_switch).visibility = View.GONE
            }
        }
    }

    /**
     * Disabling features also forces the touch layout out of feature edit mode; enabling leaves
     * that mode unchanged.
     */
    private fun onFeatureEnableChanged(it: Boolean) {
        this.featureView?.featureEnable = it
        this.findViewByIdNullable<RenderTouchLayout>(R.id.layout_touch)?.run {
            if (!it) {
                inFeatureEditMode = false
            }
            featureEnable = it
        }
    }

    /**
     * The ruler shows on pinch start only while a request has not disabled it, and always hides on
     * pinch end.
     */
    private fun onScaleStarted() {
        if (rulerEnabled) {
            rulerView?.showView()
        }
    }

    private fun onScaleEnded() {
        rulerView?.setViewGone()
    }

    /**
     * Only a true value triggers the confirm button; false and null are ignored.
     */
    private fun onMakeSureAutoClick(sure: Boolean?) {
        if (sure == true) {
            this.findViewById<View>(R.id.makeSure_verticalFeature).performClick()
        }
    }

    /**
     * Any finished camera move turns off both follow flags and updates the icon.
     */
    private fun onTouchMovedUp() {
        //视角改变 把自动定位变为false
        RsLog.logDefault("touch----bMovedUp")
        this.pointCloudEditorView!!.bFlowCurLocation = false
        this.pointCloudEditorView!!.bFlowLatitude = false
        updateLocationIcon()
    }

    /**
     * Each tap advances a cycle: off to follow location, then to follow location and heading, then
     * back to off.
     */
    private fun onLocationButtonClick(v: View) {
        if (pointCloudEditorView!!.bFlowCurLocation) {
            if (pointCloudEditorView!!.bFlowLatitude) {
                pointCloudEditorView!!.bFlowLatitude = false
                pointCloudEditorView!!.bFlowCurLocation = false
            } else {
                pointCloudEditorView!!.bFlowLatitude = true
            }
        } else {
            pointCloudEditorView!!.bFlowCurLocation = true
        }
        updateLocationIcon()
    }

    /**
     * Applies each non-null field of the request on its own; null fields leave that part of the
     * editor state unchanged.
     */
    private fun applyRenderRequest(request: RenderRequest) {
        // The limit is switched first and applied 300 ms later by a delayed post.
        val limitEnable = request.limitEnable
        if (limitEnable != null) {
            this.pointCloudEditorView?.enableLimit(limitEnable)
            this.pointCloudEditorView?.postDelayed({ this.pointCloudEditorView?.applyLimit() }, 300L)
        }
        // Dimensions 1 and 2 show the overlay in display mode unless group alignment is active;
        // any other dimension hides it.
        val type = request.displayDimension
        if (type != null) {
            if (type != 1 && type != 2) {
                this.featureView?.visibility = View.GONE
            } else if (this.renderViewModel.isInGroupAlign) {
                this.featureView?.visibility = View.GONE
            } else if (this.renderViewModel.operateMode.value == OperateMode.DISPLAY) {
                this.featureView?.visibility = View.VISIBLE
                this.featureView?.refreshView()
            }
            this.pointCloudEditorView?.setDimension(type)
            // Without requested angles, dimension 1 looks straight down at latitude -90, dimension
            // 2 uses -0.1, and others use 89 by -44.
            var moveToLon: Float? = request.moveToLon
            var moveToLa: Float? = request.moveToLa
            if (moveToLa == null && moveToLon == null) {
                when (type) {
                    1 -> {
                        moveToLon = 90f
                        moveToLa = -90f
                    }

                    2 -> {
                        moveToLon = 90f
                        moveToLa = -0.1f
                    }

                    else -> {
                        moveToLon = 89f
                        moveToLa = -44f
                    }
                }
            }
            // Perspective is the default only for dimension 3; an explicit projection overrides
            // it, with any value other than PARALLEL meaning perspective.
            var projection = if (request.displayDimension == 3) {
                ProjectionVision.PERSPECTIVE
            } else {
                ProjectionVision.PARALLEL
            }
            val requestProjection = request.projection
            if (requestProjection != null) {
                projection = if (requestProjection != RenderRequest.Projection.PARALLEL) {
                    ProjectionVision.PERSPECTIVE
                } else {
                    ProjectionVision.PARALLEL
                }
            }
            this.pointCloudEditorView?.setProjection(projection)
            val lon = moveToLon
            val la = moveToLa
            // The camera angle is set in a posted task, after the dimension and projection changes
            // have been applied.
            if (la != null && lon != null) {
                this.pointCloudEditorView?.post { this.pointCloudEditorView?.moveToAngle(lon, la) }
            }
            // Look-down is on only when the final latitude is exactly -90, either the dimension 1
            // default or requested.
            this.pointCloudEditorView?.setLookDown(moveToLa == -90f)
            // Any dimension other than 1 hides the vertical edit controls and the seek bar.
            if (type != 1) {
                this.findViewById<View>(R.id.cancel_verticalFeature).visibility = View.GONE
                this.findViewById<View>(R.id.makeSure_verticalFeature).visibility = View.GONE
                this.findViewByIdNullable<View>(R.id.navigation_header_container)?.visibility = View.GONE
                this.view?.rootView?.findViewWithTag<View>("top_mask")?.visibility = View.VISIBLE
                this.verticalSeekBar?.visibility = View.GONE
            }
        }
        // Zoom is applied at once, while the center change below is posted to the view.
        val radius = request.radius
        if (radius != null) {
            this.pointCloudEditorView?.cameraValue?.setZoom(radius)
        }
        val objectCenter = request.objectCenter
        if (objectCenter != null) {
            this.pointCloudEditorView?.post {
                this.pointCloudEditorView?.cameraValue?.let { cameraValue ->
                    cameraValue.setCenterX(objectCenter.x)
                    cameraValue.setCenterY(objectCenter.y)
                    cameraValue.setCenterZ(objectCenter.z)
                }
            }
        }
        // The camera moves to the given scan in a posted task, using the optional screen
        // rectangle.
        val moveInScreenScanId = request.moveInScreenScanId
        if (moveInScreenScanId != null) {
            this.pointCloudEditorView?.post {
                this.pointCloudEditorView?.moveCameraToScan(moveInScreenScanId, request.moveInScreenRectF)
            }
        }
        // True hides all point clouds; false shows them all again, as does false for the
        // except-selected option below.
        val hidePlyIndex = request.hidePlyIndex
        if (hidePlyIndex != null) {
            if (hidePlyIndex) {
                this.pointCloudEditorView?.hideAllPointClouds()
            } else {
                this.pointCloudEditorView?.resetAllPointClouds()
            }
        }
        val showCloseupIcon = request.showCloseupIcon
        if (showCloseupIcon != null) {
            this.pointCloudEditorView?.setCloseupIconVisible(showCloseupIcon)
        }
        val showFeature = request.isShowFeature
        if (showFeature != null) {
            this.featureView?.setVisibleOrGoneByFlag(showFeature)
        }
        val hidePlyIndexExceptSelected = request.hidePlyIndexExceptSelected
        if (hidePlyIndexExceptSelected != null) {
            if (hidePlyIndexExceptSelected) {
                this.pointCloudEditorView?.hideOtherPointClouds()
            } else {
                this.pointCloudEditorView?.resetAllPointClouds()
            }
        }
        // Group edit sets are copied into mutable sets before being handed to the editor.
        val groupAlignParam = request.groupAlignParam
        if (groupAlignParam != null) {
            this.pointCloudEditorView?.createGroupEdit(
                groupAlignParam.groupBeAlign.toMutableSet(),
                groupAlignParam.groupToAlign.toMutableSet(),
                groupAlignParam.extraGroup?.toMutableSet()
            )
        }
        // The grid is moved to the negated minimum point-cloud height, keeping its x and z.
        val minPointCloudH = request.minPointCloudH
        if (minPointCloudH != null) {
            this.pointCloudEditorView?.infiniteGridObj?.let { grid ->
                grid.getPosition()
                // Negated because world y is stored with heights negated, as elsewhere here.
                grid.setPosition(grid.getPosition().x, -minPointCloudH, grid.getPosition().z)
            }
        }
        val locationBtVisible = request.locationBtVisible
        if (locationBtVisible != null) {
            this.findViewByIdNullable<ImageView>(R.id.iv_location)?.setVisibleOrGone(locationBtVisible)
        }
        // One flag sets both follow modes together, then the icon is updated.
        val flowLocation = request.flowLocation
        if (flowLocation != null) {
            this.pointCloudEditorView?.let { editor ->
                editor.bFlowLatitude = flowLocation
                editor.bFlowCurLocation = flowLocation
                updateLocationIcon()
            }
        }
        // Only controls whether pinch start shows the ruler; a ruler already on screen is not
        // hidden here.
        val showRulerView = request.showRulerView
        if (showRulerView != null) {
            rulerEnabled = showRulerView
        }
    }

    /**
     * Starts vertical editing of the selected square feature after checking, in turn, that the
     * feature, its model, its first two matrices and its position all exist, with a toast and
     * early return for each missing item.
     */
    private fun onVerticalFeatureModeClick(v: View) {
        val feature = this.featureView?.selectedFeature
        if (feature != null && feature is SquareFeature) {
            val featureModel = this.featureViewModel.features.value?.firstOrNull { it.featureId == feature.id }
            if (featureModel == null) {
                ToastUtil.showLong(RsBase.instance.application.getString(R.string.render_not_get_point2))
                return
            }

            val matrix1 = featureModel.matrixArray1
            val matrix2 = featureModel.matrixArray2

            if (matrix1 == null || matrix2 == null) {
                ToastUtil.showLong(RsBase.instance.application.getString(R.string.render_not_get_point3))
                return
            }
            val square = this.renderViewModel.selectedFeaturePosition()
            if (square == null) {
                ToastUtil.showShort(RsBase.instance.application.getString(R.string.render_not_get_feature_point))
                return
            }
            // The confirm, cancel and header controls appear and the top mask hides;
            // resetVerticalFeature reverses these.
            this.findViewById<View>(R.id.makeSure_verticalFeature).visibility = View.VISIBLE
            this.findViewById<View>(R.id.cancel_verticalFeature).visibility = View.VISIBLE
            this.findViewById<View>(R.id.navigation_header_container).visibility = View.VISIBLE
            this.view?.rootView?.findViewWithTag<View>("top_mask")?.visibility = View.INVISIBLE
            this.verticalSeekBar?.visibility = View.VISIBLE

            val featureEdit = feature

            // The current mode is saved so resetVerticalFeature can restore it.
            this.verticalSquareFeature = featureEdit
            featureEdit.savedOrientation = featureEdit.mode
            // The camera moves to the feature, and the fragment then switches to feature editing.
            this.renderViewModel.moveCameraTo(square, null)

            this.renderViewModel.notifyRequest(RenderRequest(1))
            this.renderViewModel.setOperateMode(OperateMode.FEATURE_EDITOR)

            // Without a seek bar the editor drives the height itself and reports it back negated;
            // the x difference of matrices 1 and 2 is passed as the second argument.
            if (this.verticalSeekBar == null) {
                val incrementWhenSeekBarChange = featureEdit.mode == 1
                this.pointCloudEditorView?.startVerticalEdit(
                    square,
                    matrix1[12] - matrix2[12],
                    incrementWhenSeekBarChange
                ) { newHeight: Float ->
                    this.featureView?.setVerticalSquareFeatureHeight(-newHeight, 0f)
                }
            }
            // Touches go to the point editor while vertical editing is active.
            this.featureView?.verticalSquareFeature = this.verticalSquareFeature
            this.findViewByIdNullable<RenderTouchLayout>(R.id.layout_touch)?.forceEnablePointEditViewTouch = true

            // Initial height is the negated y of the feature position, placed at screen row 0
            // until onStarted reprojects it.
            val height = -square.y
            this.featureView?.setVerticalSquareFeatureHeight(height, 0f)
            val minFeatureHeight = FeatureVModel.minFeatureHeight
            val ratio =
                (height - minFeatureHeight) / (FeatureVModel.maxFeatureHeight - minFeatureHeight)
            // Ratio to progress, e.g. 0.25 with max 100 gives 25; a missing seek bar makes the
            // progress assignment do nothing.
            val seekBarProgress = (ratio * (verticalSeekBar?.max ?: 100)).toInt()
            this.verticalSeekBar?.progress = seekBarProgress
            // Selection is cleared and the unsaved flag reset, so a cancel with no seek bar or
            // drag moves resets without a dialog.
            this.renderViewModel.updateSelectedFeature(null)
            this.featureViewModel.isFeatureEnabled = false
        } else {
            ToastUtil.showLong(RsBase.instance.application.getString(R.string.render_not_get_point1))
        }
    }
}
