/*
 * Holds the render-side state of one point-cloud project view as observable holders, with each
 * public read-only view backed by a private mutable holder declared further down. loadProject
 * turns a ProjectModel into point-cloud objects, dynamic scan and path objects, point-control
 * markers and device close-up markers, and stores each set in its own holder. Later calls such as
 * updateOrAddScan, removeScan and updateScanDisplayStatus change the point-cloud list in place and
 * then reassign it so observers are notified. setFloorAndRanges sets currentFloor, which both
 * floor filters read, publishes a clip range and forces the two marker sets to be rebuilt. Many
 * events are written and then reset to null or a blank value, so the event value does not stay
 * held afterwards; scan transforms and moves are handed to the channel view model.
 */
package com.ellario.android.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lansaren.android.base.Float2
import com.lansaren.android.base.Float3
import com.lansaren.android.log.RsLog
import com.lansaren.android.logMessage
import com.lansaren.android.model.DeviceCloseupModel
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.FloorModel
import com.lansaren.android.model.ManualAlignResult
import com.lansaren.android.model.MultiManualAlignResult
import com.lansaren.android.model.PointCloseupBundle
import com.lansaren.android.model.PointControlModel
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RenderMode
import com.lansaren.android.model.RenderPreference
import com.lansaren.android.model.ScanModel
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.pointcloudeditor.models.DisplayStatus
import com.lansaren.android.pointcloudeditor.models.OperateMode
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.render.RenderSetting
import com.lansaren.android.render.feature.BaseFeature
import com.lansaren.android.render.models.OnPointCloudTouchEvent
import com.lansaren.android.render.models.PointIndexType
import com.lansaren.android.render.objects.CloseUpObject
import com.lansaren.android.render.objects.DynamicLineObject
import com.lansaren.android.render.objects.DynmicPointCloudObject
import com.lansaren.android.render.objects.PanoLocationObject
import com.lansaren.android.render.objects.PointCloudObject
import com.lansaren.android.render.request.GroupAlignParam
import com.lansaren.android.render.request.RenderRequest
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.structure.viewmodel.rsViewModels
import com.lansaren.android.utils.Timer
import com.lansaren.android.utils.dimensionPx
import com.lansaren.android.utils.toJson
import com.ellario.android.RenderControllerMethodChannelVModel
import java.io.File

/**
 * Most state lives in the lazy holders below; the plain var fields are read directly by callers
 * and are not observable.
 */
class RenderViewModelForFlutter(moduleScope: ModuleScope) : RsViewModel(moduleScope) {
    /**
     * 当前加载的项目模型
     */
    var projectModel: ProjectModel? = null

    /**
     * 上次新增的点云
     */
    var lastScanObject: PointCloudObject? = null

    /**
     * 点位标识的回调
     */
    var floorChangeCallback: ((Int) -> Unit)? = null

    /**
     * 新增点云高亮计时器
     */
    var timer: Timer? = null

    /**
     * 特写标识的回调
     */
    var panoUpdateCallback: ((Int) -> Unit)? = null

    /**
     * Set by startAligning and cleared by clearAligning or clearRenderReady; only this class can
     * write it.
     */
    var isAligning: Boolean = false
        private set

    /**
     * 是否正在多站编辑中
     */
    var isMultiEditing: Boolean = false
        private set

    /**
     * 当前选中的点的提供者
     */
    var selectedPointSupplier: (() -> Float3?)? = null

    /**
     * Installed through setTouchPointSupplier and read by getTouchPoint; it is null until a
     * supplier is set.
     */
    private var touchPointSupplier: (() -> Float3?)? = null

    /**
     * Replaced on every setFloorAndRanges call, so omitting the map argument resets it to null.
     */
    var sectionNames: Map<Int, String>? = null

    /**
     * Written only by setHighlightIndex, together with the group-align height.
     */
    var highlightIndex: Int = 0
        private set

    /**
     * 点云点击过滤器
     */
    var pointFilter: ((Float3, Float2?, Boolean) -> Boolean)? = null

    /**
     * 当前所在的楼层，为 1000 时不按楼层裁剪
     */
    var currentFloor = 1
        private set

    val scanIndexMap = mutableMapOf<String, Int>()

    /**
     * When false, every scan is treated as if its tar exists, so it gets the BLUE index type
     * instead of YELLOW or YELLOW_LOADING.
     */
    private var scanFilterEnabled = true

    /**
     * Resolved through the rsViewModels delegate; startScanAlign, stopScanAlign and
     * getScanMatrixAsync all forward to it.
     */
    val channelViewModel: RenderControllerMethodChannelVModel by rsViewModels()

    /**
     * 渲染模式
     */
    val modeLiveData: RsLiveData<RenderMode> by lazy { _mode }

    /**
     * 渲染控制
     */
    val renderRequestLiveData: RsLiveData<RenderRequest> by lazy { _renderRequest }

    // 自由移动模式
    val freedomMovingLiveData: RsLiveData<Boolean> by lazy { _isFreedomMoving }

    /**
     * 点云渲染
     */
    val displayDataLiveData: RsLiveData<List<PointCloudObject>> by lazy { _displayData }

    /**
     * 动态扫描渲染
     */
    val dynamicDisplayLiveData: RsLiveData<List<DynmicPointCloudObject>> by lazy { _dynamicDisplayData }

    /**
     * 动态扫描路径
     */
    val dynamicLineLiveData: RsLiveData<List<DynamicLineObject>> by lazy { _dynamicLineDisplayData }

    val panoLocationLiveData: RsLiveData<PanoLocationObject> by lazy { _panoLocationDisplayData }
    val deviceCloseupLiveData: RsLiveData<CloseUpObject> by lazy { _deviceCloseupDisplayData }

    /**
     * Holds the thumbnail bundle built by renderCloseupToPoint, or null after that method is
     * called with missing input.
     */
    val closeupShootLiveData: RsLiveData<PointCloseupBundle> by lazy { _closeupShootResultDisplayData }
    /**
     * Exposes the mutable holder to the module, while other code sees only the read-only
     * closeupShootLiveData.
     */
    internal val closeupShootResultHolder get() = _closeupShootResultDisplayData

    /**
     * Selected point name, written by setSelectedPointName; this is a separate holder from
     * selectedPointLiveData below.
     */
    val selectPointLiveData: RsLiveData<String> by lazy { _selectPoint }

    /**
     * 获取当前选中的点
     */
    fun getSelectedPoint(): Float3? = selectedPointSupplier?.invoke()

    val showCloseUpLiveData: RsLiveData<Pair<Boolean, String?>> by lazy { _showCloseUpDetails }

    /**
     * 点云类型
     */
    val pointCloudTypeLiveData: RsLiveData<Int> by lazy { _pointCloudDisplayType }

    /**
     * 点云编辑状态
     */
    val operateModeLiveData: RsLiveData<OperateMode> by lazy { _operateMode }

    /**
     * setAlignResultAction writes the raw action code and does not reset it afterwards.
     */
    val alignResultActionLiveData: RsLiveData<Int> by lazy { _alignResultAction }
    fun setAlignResultAction(action: Int) {
        _alignResultAction.value = action
    }

    val multiAlignActionLiveData: RsLiveData<Boolean> by lazy { _multiAlignResultAction }

    val clearMultiAlignLiveData: RsLiveData<Boolean> by lazy { _clearMultiAlignCacheAction }
    /**
     * An empty string, not null, stands for no selected scan; enterMultiEditor also treats an
     * empty id as no selection.
     */
    fun clearSelectedScan() {
        _selectedPoint.value = ""
    }

    /**
     * These two holders are public and mutable, so any caller can write them directly.
     */
    val isInFeatureEdit: RsMutableLiveData<Boolean> by lazy { RsMutableLiveData<Boolean>() }
    val isInFeatureVerticalAlign: RsMutableLiveData<Boolean> by lazy { RsMutableLiveData<Boolean>() }

    val selectBeAlignLiveData: RsLiveData<Boolean> by lazy { _selectBeAlignResult }
    fun setAlignEnabled(enabled: Boolean) {
        _selectBeAlignResult.value = enabled
    }

    val beAlignPointLiveData: RsLiveData<String> by lazy { _beAlignPoint }
    /**
     * Stores the given scan id in the be-align point holder.
     */
    fun postCaptureSurface(scanID: String) {
        _beAlignPoint.value = scanID
    }

    val alignPointLiveData: RsLiveData<String> by lazy { _alignPoint }
    /**
     * Leaves aligning mode, then writes true followed by null to the group-align action, so the
     * stored value ends as null; clearAligning does the same with false.
     */
    fun clearRenderReady() {
        isAligning = false
        _groupAlignResultAction.value = true
        _groupAlignResultAction.value = null
    }

    /**
     * 更新中心点矩阵
     */
    val updateCenterMatrixLiveData: RsLiveData<Boolean> by lazy { _updateCenterMatrix }

    /**
     * Fed by setHighlightIndex.
     */
    val translateHeightLiveData: RsLiveData<Float> by lazy { _translateGroupAlignHeight }

    /**
     * 多站对齐
     */
    val groupAlignActionLiveData: RsLiveData<Boolean> by lazy { _groupAlignResultAction }

    /**
     * 多站对齐结果
     */
    val groupAlignResultLiveData: RsLiveData<Pair<Boolean, Map<String, FloatArray>?>> by lazy { _groupAlignResult }

    /**
     * 多站对齐结果,diff
     */
    val groupAlignDiffLiveData: RsLiveData<Map<Int/*position*/, FloatArray>> by lazy { _groupAlignDifference }

    /**
     * Scan selected for editing, written by editScan, enterMultiEditor and clearSelectedScan.
     */
    val selectedPointLiveData: RsLiveData<String> by lazy { _selectedPoint }

    val alignResultLiveData: RsLiveData<ManualAlignResult> by lazy { _alignResult }
    /**
     * Pulses the clear-selected-feature holder true and then false, so it ends as false.
     */
    fun postRenderReady() {
        _clearSelectFeature.value = true
        _clearSelectFeature.value = false
    }

    val multiAlignResultLiveData: RsLiveData<MultiManualAlignResult> by lazy { _multiAlignResult }

    /**
     * Pair of height translate and floor range, published by setFloorAndRanges.
     */
    val changeFloorLiveData: RsLiveData<Pair<Float, IntArray?>> by lazy { _changeFloorAction }
    val changeSectionLiveData: RsLiveData<Map<Int, IntArray>> by lazy { _changeSectionAction }
    val centerToMatrixLiveData: RsLiveData<Pair<FloatArray, Boolean>> by lazy { _centerToMatrix }
    // 选中特征物体
    val selectedFeatureLiveData: RsMutableLiveData<BaseFeature> by lazy { _selectedFeature }
    val featureEnableLiveData: RsMutableLiveData<Boolean> by lazy { _featureEnable }
    val clearSelectFeatureLiveData: RsMutableLiveData<Boolean> by lazy { _clearSelectFeature }
    // 渲染偏好
    val renderPreferenceLiveData: RsLiveData<RenderPreference> by lazy { _renderPreference }
    val configVerticalLiveData: RsLiveData<Boolean> by lazy { _configVerticalFeature }
    /**
     * Defaults to (true, 1f) when set through setHighLightAllFloors without an argument.
     */
    val highLightAllFloorsLiveData: RsLiveData<Pair<Boolean, Float>> by lazy { _highLightAllFloors }
    val captureSurfaceLiveData: RsLiveData<String> by lazy { _captureSurface }
    val requestRenderLiveData: RsLiveData<Boolean> by lazy { _requestRender }
    val touchEventLiveData: RsLiveData<OnPointCloudTouchEvent> by lazy { _onPointCloudTouchEvent }
    val heightTranslateLiveData: RsLiveData<Float> by lazy { _onPointCloudHeightTranslateY }
    /**
     * Triple of clip flag (1 clips, 0 does not) and the lower and upper bound, as built in
     * setFloorAndRanges.
     */
    val floorClipLiveData: RsLiveData<Triple<Int, Float, Float>> by lazy { _floorClipData }
    val pcYRangeLiveData: RsLiveData<Pair<Float, Float>> by lazy { _pcYRange }
    val edlEdgeLiveData: RsLiveData<Boolean> by lazy { _edlEdgeEnhancement }
    val renderBlendLiveData: RsLiveData<Boolean> by lazy { _renderBlend }

    /**
     * Call order matters because the marker builders filter by currentFloor; projectModel is
     * assigned last, so during the build steps the field still holds the previous project.
     */
    fun loadProject(deviceType: DeviceType, projectModel: ProjectModel) {
        // GALOIS maps to 1, POINCARE to 2, and any other device to 0.
        _pointCloudDisplayType.value = if (deviceType == DeviceType.GALOIS) 1 else if (deviceType == DeviceType.POINCARE) 2 else 0
        buildScanObjects(projectModel, deviceType)
        buildDynamicScanObjects(projectModel)
        buildDynamicLineObjects(projectModel)
        buildPointControls(projectModel)
        buildCloseUps(projectModel)
        this.projectModel = projectModel
    }

    /**
     * Without force, an existing marker object is kept, so a second loadProject leaves the earlier
     * markers in place; setFloorAndRanges passes force = true to rebuild them.
     */
    fun buildPointControls(projectModel: ProjectModel, force: Boolean = false) {
        val value = _panoLocationDisplayData.value
        if (value == null || force) {
            val param = PanoLocationObject()
            // The marker object reports an index back, which is forwarded to floorChangeCallback
            // if one is set.
            param.setListener { panoIndex ->
                floorChangeCallback?.invoke(panoIndex)
            }

            for (pointControl in getPointControlsInFloor(projectModel)) {
                // Controls without a position are skipped; getPointControlsInFloor has already
                // dropped them, so this is a second guard.
                val position = pointControl.position ?: continue
                param.addPoint(Float3(position.x, position.y, position.z))
            }
            _panoLocationDisplayData.value = param
        }
    }

    /**
     * Same keep-unless-forced rule as buildPointControls, using panoUpdateCallback for the
     * reported index.
     */
    fun buildCloseUps(projectModel: ProjectModel, force: Boolean = false) {
        val value = _deviceCloseupDisplayData.value
        if (value == null || force) {
            val param = CloseUpObject()
            param.setListener { panoIndex ->
                panoUpdateCallback?.invoke(panoIndex)
            }

            for (deviceCloseup in getDeviceCloseupsInFloor(projectModel)) {
                // The position is read as a numeric sequence; a missing x or y becomes 0f, while
                // entries with no third value were already dropped by getDeviceCloseupsInFloor.
                val position = deviceCloseup.position
                val x = position?.getOrNull(0)?.toFloat() ?: 0f
                val y = position?.getOrNull(1)?.toFloat() ?: 0f
                val z = position?.getOrNull(2)?.toFloat() ?: 0f
                param.addPoint(Float3(x, y, z))
            }
            _deviceCloseupDisplayData.value = param
        }
    }

    /**
     * Rebuilds the whole list from scanModels and replaces the holder's value, discarding any
     * earlier objects and their state.
     */
    fun buildScanObjects(projectModel: ProjectModel, deviceType: DeviceType) {
        val list = ArrayList<PointCloudObject>()
        projectModel.scanModels.forEachIndexed { index, scan ->
            val outPly =
                ProjectFileManager.getOutputPlyFile(projectModel.projectId, scan.scanId, deviceType)
            val local10MPly = ProjectFileManager.getLocal10MPlyFile(projectModel.projectId, scan.scanId)
            val localPly = ProjectFileManager.getLocalPlyFile(projectModel.projectId, scan.scanId)
            val fusionPly = ProjectFileManager.getLocal10MFusionPlyFile(projectModel.projectId, scan.scanId)
            // 按优先级取第一个存在的点云文件
            val path = when {
                // Priority is fused 10M, then 10M, then output, then local; if none exists the
                // path is an empty string and the object is created with no file.
                fusionPly?.exists() == true -> fusionPly.absolutePath
                local10MPly?.exists() == true -> local10MPly.absolutePath
                outPly?.exists() == true -> outPly.absolutePath
                localPly?.exists() == true -> localPly.absolutePath
                else -> ""
            }
            // Checked for every scan, but the result is ignored when scan filtering is disabled.
            val isTarExist =
                ProjectDataManager.isTarExist(
                    projectModel.serverProjectId,
                    projectModel.projectId,
                    scan.scanId,
                    deviceType
                )
            // Passes index = false and the scan's list position, so objects are numbered from 1 in
            // scanModels order and each gets the list size as its highlightIndex.
            val pointCloudObject = createScanObject(
                path,
                deviceType,
                scan,
                if (isScanFilterEnabled().not()) true else isTarExist,
                false,
                index,
                projectModel.scanModels.size
            )
            // A scan counts as selected only if a bound close-up entry exists for it and its point
            // list is not empty.
            val find = projectModel.bindCloseupPoints.firstOrNull { it.scanId == scan.scanId }
            pointCloudObject.setSelected(find?.closeupPoints.isNullOrEmpty().not())
            list.add(pointCloudObject)
        }
        // Assigns an ArrayList, which removeScan and updateOrAddScan later cast to MutableList and
        // change in place.
        _displayData.value = list
    }

    /**
     * Returns a copy made with copyOf, so callers cannot change the object's matrix through it;
     * null when the scan or its matrix is missing.
     */
    fun getScanMatrix(scanId: String): FloatArray? = findScanObject(scanId)?.localMatrix?.copyOf()
    /**
     * The event is set and then reset to null, so the held value does not remain after dispatch.
     */
    fun postTouchEvent(event: OnPointCloudTouchEvent?) {
        _onPointCloudTouchEvent.value = event
        _onPointCloudTouchEvent.value = null
    }

    fun getTouchPoint(): Float3? = touchPointSupplier?.invoke()
    fun getSelectedPointName(): String? = _selectPoint.value

    /**
     * The default argument highlights all floors with a value of 1f.
     */
    fun setHighLightAllFloors(pair: Pair<Boolean, Float> = Pair(true, 1f)) {
        _highLightAllFloors.value = pair
    }

    /**
     * Both mode checks return false while no render mode has been set.
     */
    fun isPointCloseupBind() = modeLiveData.value?.type == RenderMode.Type.POINT_CLOSEUP_BIND

    fun isFeatureEdit() = modeLiveData.value?.type == RenderMode.Type.FEATURE_EDIT

    /**
     * Switching to EDITOR first also hides the last scan's markers, through setOperateMode.
     */
    fun editScan(scanId: String) {
        setOperateMode(OperateMode.EDITOR)
        _selectedPoint.value = scanId
    }

    fun startScanAlign(scanId: String) {
        channelViewModel.moveScanToCenter(scanId)
    }

    fun stopScanAlign(scanId: String) {
        channelViewModel.moveNodeToVisible(scanId)
    }

    /**
     * isMultiEditing stays true after this call; no shown method resets it.
     */
    fun enterMultiEditor(scanId: String) {
        isMultiEditing = true
        // A non-empty id is written both before and after the mode change, so the last selection
        // update follows the new operate mode.
        if (scanId.isNotEmpty()) {
            _selectedPoint.value = scanId
        }
        // An empty id enters MULTI_EDITOR and a non-empty id enters MULTI_EDITOR_FORCE.
        if (scanId.isEmpty()) {
            setOperateMode(OperateMode.MULTI_EDITOR)
        } else {
            setOperateMode(OperateMode.MULTI_EDITOR_FORCE)
        }
        if (scanId.isNotEmpty()) {
            _selectedPoint.value = scanId
        }
    }

    /**
     * Writes the path to the capture-surface holder.
     */
    fun setProjectPath(path: String) {
        _captureSurface.value = path
    }

    /**
     * Does nothing when the scan has no display object yet, so updateOrAddScan must run first;
     * only PHONE scans get markers.
     */
    fun onAddScan(deviceType: DeviceType, scanModel: ScanModel) {
        val find = findScanObject(scanModel.scanId) ?: return
        // 手机扫描新增点云时按分数给出提示
        if (deviceType == DeviceType.PHONE) {
            // Clears the markers of the previously added scan before the new scan gets its own.
            lastScanObject?.updatePointMarkers(0, 0)
            // A score of 0 or less shows no markers, but the scan still becomes lastScanObject.
            if (scanModel.score > 0) {
                // Thresholds: a score of 95 gives (3,3), 85 gives (2,3), and exactly 80 falls
                // through to (1,3).
                when {
                    scanModel.score >= 90 -> find.updatePointMarkers(3, 3)
                    scanModel.score > 80 -> find.updatePointMarkers(2, 3)
                    else -> find.updatePointMarkers(1, 3)
                }
                // Any running timer is stopped first, so only the newest scan's markers are
                // cleared by a callback.
                timer?.stop()
                timer = null
                // After 60 seconds the callback clears this scan's markers and drops the timer.
                timer = Timer(60_000L)
                timer?.setCallback {
                    find.updatePointMarkers(0, 0)
                    timer?.stop()
                    timer = null
                }
                timer?.startDelayed(60_000L)
            }
            lastScanObject = find
            RsLog.logDefault("scanModel.scanId=${scanModel.scanId}, scanModel.score=${scanModel.score}")
        }
    }

    /**
     * The first element of range becomes currentFloor; a null or empty range keeps the current
     * floor but still republishes the change and clip data.
     */
    fun setFloorAndRanges(heightTranslate: Float, range: IntArray?, floor: Map<Int, String>? = null) {
        range?.firstOrNull()?.let {
            currentFloor = it
        }
        sectionNames = floor
        _changeFloorAction.value = Pair(heightTranslate, range)
        // Example: currentFloor 3, floor 3 bottom at 6.0 and no floor 4 gives Triple(1, 6.0,
        // 100f), because a missing bound falls back to defaultYRange.
        if (currentFloor != FloorModel.FLOOR_ALL) {
            val minY = projectModel?.floors?.firstOrNull { f -> f.floor == currentFloor }?.floorBottomYHeight
            val maxY = projectModel?.floors?.firstOrNull { f -> f.floor == currentFloor+1 }?.floorBottomYHeight
            _floorClipData.value = Triple(1, minY ?: defaultYRange.first, maxY ?: defaultYRange.second)
        } else {
            // For FLOOR_ALL the flag is 0 and the bounds are unused zeros.
            _floorClipData.value = Triple(0, 0f, 0f)
        }
        // Both marker sets are rebuilt with force so they follow the new currentFloor; this does
        // nothing before any project is loaded.
        projectModel?.let {
            buildPointControls(it, true)
            buildCloseUps(it, true)
        }
    }

    /**
     * Null input or scan clears the thumbnail and requests a render; a missing file only logs and
     * leaves the previous thumbnail in place.
     */
    fun renderCloseupToPoint(context: Context, input: String?, scanModel: ScanModel?) {
        if (input == null || scanModel == null) {
            _closeupShootResultDisplayData.value = null
            requestRender()
            return
        }
        RsLog.logDefault("bindCloseupToPoint ${closeupShootLiveData.toJson()}}")
        val file = File(input)
        if (!file.exists()) {
            RsLog.logDefault("closeup file is not exists ${file.absolutePath}")
            return
        }
        // Loads the file as a bitmap with rounded corners and a target size of 72 by 72 dimension
        // pixels, and the result arrives later on Glide's callback.
        Glide.with(context).asBitmap().load(file)
            .transform(RoundedCorners(24.dimensionPx))
            .into(object : CustomTarget<Bitmap>(72.dimensionPx, 72.dimensionPx) {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // The bundle's third field is always null here; a render is requested after
                    // the value is set.
                    _closeupShootResultDisplayData.value = PointCloseupBundle(input, scanModel, null, resource)
                    requestRender()
                }

                // Nothing is released on clear, so the bitmap stays referenced by the bundle in
                // the holder.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    fun postRenderRequest(renderRequest: RenderRequest) {
        logMessage("renderRequest $renderRequest")
        _renderRequest.value = renderRequest
    }

    /**
     * Wraps the three id sets into a render request; align may be null.
     */
    fun groupAlign(
        groupToAlign: Set<String>,
        groupBeAlign: Set<String>,
        align: Set<String>?
    ) {
        val request = RenderRequest(groupAlignParam = GroupAlignParam(groupToAlign, groupBeAlign, align))
        postRenderRequest(request)
    }

    /**
     * Posts rather than sets, and never resets the value to false.
     */
    fun requestRender() {
        _requestRender.postValue(true)
    }

    /**
     * Posts null so the next group-align result starts clean.
     */
    fun resetGroupAlign() {
        _groupAlignResult.postValue(null)
    }

    /**
     * Falls back to 2 when no render request has been posted yet.
     */
    fun getRenderRequestId(): Int {
        return _renderRequest.value?.displayDimension ?: 2
    }

    /**
     * Does nothing to the list when the scan is unknown, but the selection check below still runs.
     */
    fun removeScan(scanId: String, deviceType: DeviceType) {
        val find = _displayData.value?.find { it.scanId == scanId }
        if (find != null) {
            // Relies on the list being mutable, as the lists built by buildScanObjects and
            // updateOrAddScan are.
            val dataLs = _displayData.value!! as MutableList<PointCloudObject>
            dataLs.remove(find)
            // Each remaining object gets the new list size, e.g. removing one of 4 scans sets
            // highlightIndex to 3 on all of them.
            dataLs.forEach { data -> data.highlightIndex = dataLs.size }
            // Renumbers from 1 in list order while keeping each object's index type.
            dataLs.forEachIndexed { index, data ->
                data.setIndex(index + 1, data.indexType)
            }
            // Reassigns the same list instance so observers are notified of the in-place change.
            _displayData.value = _displayData.value!!
        }
        // Compares against the selected point name and, on a match, clears the editing selection
        // through clearSelectedScan.
        if (selectPointLiveData.value == scanId) {
            clearSelectedScan()
        }
    }

    /**
     * Writes a shared RenderSetting flag, so it affects more than this view model.
     */
    fun setRenderSetting(isEnabled: Boolean) {
        RenderSetting.isEnabled = isEnabled
    }

    fun isScanFilterEnabled(): Boolean = scanFilterEnabled

    /**
     * Affects only scans built or updated after this call; existing index types are not
     * recomputed.
     */
    fun setScanFilterEnabled(isEnabled: Boolean) {
        scanFilterEnabled = isEnabled
    }

    fun setFeatureEnable(enabled: Boolean) {
        _featureEnable.value = enabled
    }

    /**
     * Pulses the diff map and then resets it to null.
     */
    fun postGroupAlignDiff(map: Map<Int, FloatArray>) {
        _groupAlignDifference.value = map
        _groupAlignDifference.value = null
    }

    /**
     * Posts the success flag with the per-scan matrices, which may be null.
     */
    fun postGroupAlignResult(isSuccess: Boolean, std: Map<String, FloatArray>?) {
        _groupAlignResult.postValue(Pair(isSuccess, std))
    }

    /**
     * 当前楼层内的设备特写
     */
    fun getDeviceCloseupsInFloor(projectModel: ProjectModel): List<DeviceCloseupModel> {
        // Bounds are the bottom of the current floor and the bottom of the next floor up; both
        // stay null for FLOOR_ALL, which keeps every entry.
        val minY = if (currentFloor != FloorModel.FLOOR_ALL) {
            projectModel.floors.firstOrNull { it.floor == currentFloor }?.floorBottomYHeight
        } else {
            null
        }
        val maxY = if (currentFloor != FloorModel.FLOOR_ALL) {
            projectModel.floors.firstOrNull { it.floor == currentFloor + 1 }?.floorBottomYHeight
        } else {
            null
        }
        return projectModel.deviceCloseupPoints.filter {
            // Entries with no third coordinate are dropped, and it is this third value that is
            // compared with the floor heights.
            val z = it.position?.getOrNull(2) ?: return@filter false
            // Bounds are inclusive and a missing floor leaves that side open, e.g. bounds 3.0 and
            // 6.0 keep z 6.0 but drop z 6.1.
            !(minY != null && z < minY) && !(maxY != null && z > maxY)
        }
    }

    /**
     * 当前楼层内的点位
     */
    fun getPointControlsInFloor(projectModel: ProjectModel): List<PointControlModel> {
        // Uses the same floor-bound rule as getDeviceCloseupsInFloor, applied to the position's z
        // field.
        val minY = if (currentFloor != FloorModel.FLOOR_ALL) {
            projectModel.floors.firstOrNull { it.floor == currentFloor }?.floorBottomYHeight
        } else {
            null
        }
        val maxY = if (currentFloor != FloorModel.FLOOR_ALL) {
            projectModel.floors.firstOrNull { it.floor == currentFloor + 1 }?.floorBottomYHeight
        } else {
            null
        }
        // Controls without a position are dropped.
        return projectModel.pointControls.filter {
            val z = it.position?.z ?: return@filter false
            !(minY != null && z < minY) && !(maxY != null && z > maxY)
        }
    }

    /**
     * Always passes true as the third argument; with no filter installed every point is accepted.
     */
    fun filterPoint(position: Float3, screenPoint: Float2?): Boolean {
        return pointFilter?.invoke(position, screenPoint, true) ?: true
    }

    /**
     * These holders are declared after the public views, so the views use by lazy and read them
     * only on first access, after construction has finished.
     */
    private val _mode: RsMutableLiveData<RenderMode> by lazy { RsMutableLiveData<RenderMode>() }
    private val _renderRequest: RsMutableLiveData<RenderRequest> by lazy { RsMutableLiveData<RenderRequest>() }
    private val _isFreedomMoving: RsMutableLiveData<Boolean> by lazy { RsMutableLiveData<Boolean>() }
    private val _displayData: RsMutableLiveData<List<PointCloudObject>> by lazy { RsMutableLiveData<List<PointCloudObject>>() }
    private val _dynamicDisplayData: RsMutableLiveData<List<DynmicPointCloudObject>> by lazy { RsMutableLiveData<List<DynmicPointCloudObject>>() }
    private val _dynamicLineDisplayData: RsMutableLiveData<List<DynamicLineObject>> by lazy { RsMutableLiveData<List<DynamicLineObject>>() }
    private val _panoLocationDisplayData: RsMutableLiveData<PanoLocationObject> by lazy { RsMutableLiveData<PanoLocationObject>() }
    private val _alignResultAction: RsMutableLiveData<Int> by lazy { RsMutableLiveData<Int>() }
    private val _deviceCloseupDisplayData: RsMutableLiveData<CloseUpObject> by lazy { RsMutableLiveData<CloseUpObject>() }
    private val _closeupShootResultDisplayData: RsMutableLiveData<PointCloseupBundle> by lazy { RsMutableLiveData<PointCloseupBundle>() }
    private val _selectPoint: RsMutableLiveData<String> by lazy { RsMutableLiveData<String>() }
    private val _showCloseUpDetails: RsMutableLiveData<Pair<Boolean, String?>> by lazy { RsMutableLiveData<Pair<Boolean, String?>>() }
    private val _pointCloudDisplayType: RsMutableLiveData<Int> by lazy { RsMutableLiveData<Int>() }
    private val _operateMode: RsMutableLiveData<OperateMode> by lazy { RsMutableLiveData<OperateMode>() }
    private val _multiAlignResultAction: RsMutableLiveData<Boolean> by lazy { RsMutableLiveData<Boolean>() }
    private val _clearMultiAlignCacheAction: RsMutableLiveData<Boolean> by lazy { RsMutableLiveData<Boolean>() }
    private val _selectBeAlignResult: RsMutableLiveData<Boolean> by lazy { RsMutableLiveData<Boolean>() }
    private val _beAlignPoint: RsMutableLiveData<String> by lazy { RsMutableLiveData<String>() }
    private val _alignPoint: RsMutableLiveData<String> by lazy { RsMutableLiveData<String>() }
    private val _centerMatrix: RsMutableLiveData<Pair<FloatArray, Boolean>> by lazy { RsMutableLiveData<Pair<FloatArray, Boolean>>() }
    private val _updateCenterMatrix: RsMutableLiveData<Boolean> by lazy { RsMutableLiveData<Boolean>() }
    private val _translateGroupAlignHeight: RsMutableLiveData<Float> by lazy { RsMutableLiveData<Float>() }
    private val _groupAlignResultAction: RsMutableLiveData<Boolean> by lazy { RsMutableLiveData<Boolean>() }
    private val _groupAlignResult: RsMutableLiveData<Pair<Boolean, Map<String, FloatArray>?>> by lazy { RsMutableLiveData<Pair<Boolean, Map<String, FloatArray>?>>() }
    private val _groupAlignDifference: RsMutableLiveData<Map<Int, FloatArray>> by lazy { RsMutableLiveData<Map<Int, FloatArray>>() }
    private val _selectedPoint: RsMutableLiveData<String> by lazy { RsMutableLiveData<String>() }
    private val _alignResult: RsMutableLiveData<ManualAlignResult> by lazy { RsMutableLiveData<ManualAlignResult>() }
    private val _multiAlignResult: RsMutableLiveData<MultiManualAlignResult> by lazy { RsMutableLiveData<MultiManualAlignResult>() }
    private val _changeFloorAction: RsMutableLiveData<Pair<Float, IntArray?>> by lazy { RsMutableLiveData<Pair<Float, IntArray?>>() }
    private val _changeSectionAction: RsMutableLiveData<Map<Int, IntArray>> by lazy { RsMutableLiveData<Map<Int, IntArray>>() }
    private val _centerToMatrix: RsMutableLiveData<Pair<FloatArray, Boolean>> by lazy { RsMutableLiveData<Pair<FloatArray, Boolean>>() }
    private val _selectedFeature: RsMutableLiveData<BaseFeature> by lazy { RsMutableLiveData<BaseFeature>() }
    private val _featureEnable: RsMutableLiveData<Boolean> by lazy { RsMutableLiveData<Boolean>() }
    private val _clearSelectFeature: RsMutableLiveData<Boolean> by lazy { RsMutableLiveData<Boolean>() }

    private val _renderPreference: RsMutableLiveData<RenderPreference> by lazy { RsMutableLiveData<RenderPreference>() }
    private val _configVerticalFeature: RsMutableLiveData<Boolean> by lazy { RsMutableLiveData<Boolean>() }
    private val _highLightAllFloors: RsMutableLiveData<Pair<Boolean, Float>> by lazy { RsMutableLiveData<Pair<Boolean, Float>>() }

    private val _captureSurface: RsMutableLiveData<String> by lazy { RsMutableLiveData<String>() }
    private val _requestRender: RsMutableLiveData<Boolean> by lazy { RsMutableLiveData<Boolean>() }
    private val _onPointCloudTouchEvent: RsMutableLiveData<OnPointCloudTouchEvent> by lazy { RsMutableLiveData<OnPointCloudTouchEvent>() }
    private val _onPointCloudHeightChange: RsMutableLiveData<String> by lazy { RsMutableLiveData<String>() }
    private val _onPointCloudHeightTranslateY: RsMutableLiveData<Float> by lazy { RsMutableLiveData<Float>() }

    val getRenderSnapshot: RsMutableLiveData<Boolean> by lazy { RsMutableLiveData<Boolean>() }
    val renderSnapshot: RsMutableLiveData<Bitmap> by lazy { RsMutableLiveData<Bitmap>() }

    /**
     * Created eagerly, unlike the lazy holders around it.
     */
    private val renderSnapshotTrigger = RsMutableLiveData<Boolean>()
    var renderTimeoutMs = 10_000L

    /**
     * Written only by setFloorAndRanges.
     */
    private val _floorClipData: RsMutableLiveData<Triple<Int, Float, Float>> by lazy { RsMutableLiveData<Triple<Int, Float, Float>>() }

    // 未找到楼层高度时的默认裁剪范围
    private val defaultYRange = -100f to 100f

    private val _pcYRange: RsMutableLiveData<Pair<Float, Float>> by lazy { RsMutableLiveData<Pair<Float, Float>>() }
    private val _edlEdgeEnhancement: RsMutableLiveData<Boolean> by lazy { RsMutableLiveData<Boolean>() }
    private val _renderBlend: RsMutableLiveData<Boolean> by lazy { RsMutableLiveData<Boolean>() }

    /**
     * Only scan ids are carried over; this list and the path list below are replaced on each
     * loadProject.
     */
    private fun buildDynamicScanObjects(projectModel: ProjectModel) {
        val items = mutableListOf<DynmicPointCloudObject>()
        projectModel.dynamicScanModels.forEach { scan ->
            items.add(DynmicPointCloudObject(scan.scanId))
        }
        _dynamicDisplayData.value = items
    }

    private fun buildDynamicLineObjects(projectModel: ProjectModel) {
        val lines = mutableListOf<DynamicLineObject>()
        projectModel.dynamicLineModels.forEach { line ->
            lines.add(DynamicLineObject(line.scanId))
        }
        _dynamicLineDisplayData.value = lines
    }

    /**
     * Adds a display object for an unknown scan or updates the existing one in place, then
     * reassigns the list to notify observers.
     */
    fun updateOrAddScan(
        deviceType: DeviceType,
        serverProjectId: String,
        projectId: String,
        scanModel: ScanModel,
        matrix: FloatArray,
        index: Boolean = false,
        finished: Boolean = false,
        prepare: Boolean = false,
        local10M: Boolean = false
    ) {
        RsLog.logTrace("\u66f4\u65b0ply scanId = ${scanModel.scanId}")
        val scanId = scanModel.scanId
        val find = _displayData.value?.find { it.scanId == scanId }
        // Reads as !scanFilterEnabled || (index && !finished): a scan that is still indexing
        // counts as having its tar.
        val isTarExist = if (!scanFilterEnabled || index && !finished) true else ProjectDataManager.isTarExist(serverProjectId, projectId, scanId, deviceType)
        val outPly = ProjectFileManager.getOutputPlyFile(projectId, scanId, deviceType)
        // Unlike buildScanObjects, the output file wins here, then the fused 10M file unless
        // local10M is set, then the plain 10M file, else an empty path.
        val path = if (outPly?.exists() == true) {
            outPly.absolutePath
        } else {
            val fusionPly = if (local10M) null else ProjectFileManager.getLocal10MFusionPlyFile(projectId, scanId)
            if (fusionPly?.exists() == true) {
                fusionPly.absolutePath
            } else {
                ProjectFileManager.getLocal10MPlyFile(projectId, scanId)?.absolutePath ?: ""
            }
        }
        if (find == null) {
            val size = _displayData.value?.size ?: 0
            // The new object is numbered size + 1 and gets size + 1 as its highlightIndex, e.g. 4
            // for a fourth scan.
            val item = createScanObject(
                path, deviceType, scanModel, isTarExist, index,
                size, size + 1
            )
            val displayDataList = (_displayData.value ?: ArrayList()) as MutableList<PointCloudObject>
            // Existing objects get the same value, which equals the list size after the add.
            displayDataList.forEach { it.highlightIndex = displayDataList.size + 1 }
            // Re-applies the current last item's own index and type without changing them.
            displayDataList.lastOrNull()?.let { it.setIndex(it.index, it.indexType) }
            displayDataList.add(item)
            // A list created here is an ArrayList, so the later casts to MutableList hold.
            _displayData.value = displayDataList
        } else {
            // Matrix and colour mode come from the arguments; the size mode set at creation is
            // left unchanged.
            find.setLocalMatrix(matrix)
            find.setColorMode(scanModel.floorIndex)
            find.indexType = if (isTarExist) PointIndexType.BLUE else PointIndexType.YELLOW
            // On update, a finished GALOIS indexing run gets YELLOW_LOADING, whereas
            // createScanObject uses it for a scan with no tar.
            if (deviceType == DeviceType.GALOIS && index && finished) {
                find.indexType = PointIndexType.YELLOW_LOADING
            }
            find.setIndex(find.index, find.indexType)
            // Paths are reset only when the file changed or prepare is set, and the filter path is
            // derived the same way as in createScanObject.
            if (path != find.path || prepare) {
                find.setPaths(path, path.replace(".ply", "_filter.ply"))
                find.setName(path)
            }
            // Reassigns the current list to itself so observers see the updated object.
            _displayData.value?.let { _displayData.value = it }
        }
    }

    val heightChangeLiveData: RsLiveData<String> by lazy { _onPointCloudHeightChange }

    /**
     * Pulses the translate value and then resets it to null.
     */
    fun postHeightTranslate(translate: Float) {
        _onPointCloudHeightTranslateY.value = translate
        _onPointCloudHeightTranslateY.value = null
    }

    /**
     * indexOfList is 0-based and the displayed number is indexOfList + 1; sizeOfList becomes
     * highlightIndex.
     */
    private fun createScanObject(
        path: String, deviceType: DeviceType, scanModel: ScanModel,
        isTarExist: Boolean, index: Boolean, indexOfList: Int, sizeOfList: Int
    ): PointCloudObject {
        // GALOIS objects are created with type 1 and all others with 0.
        val pointCloudObject = PointCloudObject(path, if (deviceType == DeviceType.GALOIS) 1 else 0)
        // String.replace changes every ".ply", e.g. /a/s1.ply becomes /a/s1_filter.ply; an empty
        // path stays empty.
        pointCloudObject.altPath = path.replace(".ply", "_filter.ply")
        pointCloudObject.setName(path)
        pointCloudObject.scanId = scanModel.scanId
        pointCloudObject.setLocalMatrix(scanModel.matrixArray)
        pointCloudObject.setColorMode(scanModel.floorIndex)
        pointCloudObject.setSizeMode(scanModel.sectionIndex)
        // BLUE when the tar exists and YELLOW otherwise; GALOIS scans that are indexing and have
        // no tar are then set to YELLOW_LOADING.
        pointCloudObject.indexType = if (isTarExist) PointIndexType.BLUE else PointIndexType.YELLOW
        if (deviceType == DeviceType.GALOIS && isTarExist.not() && index) {
            pointCloudObject.indexType = PointIndexType.YELLOW_LOADING
        }
        pointCloudObject.highlightIndex = sizeOfList
        pointCloudObject.setIndex(indexOfList + 1, pointCloudObject.indexType)
        // Callbacks capture this object and feed the shared height and touch-event holders.
        pointCloudObject.callback = object : PointCloudObject.Callback {
            override fun onProgress(progress: Float) {
                // The scan id is pulsed and then reset to an empty string so the same id can be
                // sent again.
                _onPointCloudHeightChange.value = pointCloudObject.scanId
                _onPointCloudHeightChange.value = ""
                // 用于告知用户底层的点云位移结果
                _onPointCloudHeightTranslateY.value = progress
                _onPointCloudHeightTranslateY.value = null
            }

            // A render is requested once the ply file has loaded.
            override fun onPlyLoaded() {
                requestRender()
            }

            // Sends an UP touch event for this scan through postTouchEvent, which resets it to
            // null.
            override fun onClear() {
                super.onClear()
                postTouchEvent(OnPointCloudTouchEvent(OnPointCloudTouchEvent.Action.UP, pointCloudObject.scanId))
            }

            // Sets a DOWN event directly, without the null reset that postTouchEvent does, so this
            // value stays held.
            override fun onComplete() {
                super.onComplete()
                _onPointCloudTouchEvent.value = OnPointCloudTouchEvent(OnPointCloudTouchEvent.Action.DOWN, pointCloudObject.scanId)
            }

            // Only during multi-editing: if the current multi-align result is absent or not marked
            // changed, it is replaced with a result of true and null.
            override fun onBusyChanged() {
                if (operateModeLiveData.value == OperateMode.MULTI_EDITOR || operateModeLiveData.value == OperateMode.MULTI_EDITOR_FORCE) {
                    if (isMultiEditing) {
                        if (multiAlignResultLiveData.value?.changed != true) {
                            postMultiAlignResult(MultiManualAlignResult(true, null))
                        }
                    }
                }
            }
        }
        return pointCloudObject
    }

    /**
     * Returns the first object with a matching scan id, or null if none matches or no list is
     * loaded.
     */
    fun findScanObject(scanId: String): PointCloudObject? = displayDataLiveData.value?.find {
        it.scanId == scanId
    }

    fun setRenderMode(renderMode: RenderMode) {
        _mode.value = renderMode
    }

    fun postMultiAlignResult(multiManualAlignResult: MultiManualAlignResult) {
        _multiAlignResult.value = multiManualAlignResult
    }

    /**
     * Any mode other than DISPLAY hides the last added scan's markers; returning to DISPLAY does
     * not show them again.
     */
    fun setOperateMode(operateMode: OperateMode) {
        _operateMode.value = operateMode
        // The check reads the holder back after setting it.
        if (_operateMode.value != OperateMode.DISPLAY) {
            lastScanObject?.setMarkersVisibility(false)
        }
    }

    fun setTouchPointSupplier(supplier: (() -> Float3?)?) {
        touchPointSupplier = supplier
    }

    /**
     * Skips the write when the name is unchanged, so observers are not notified again for the same
     * name.
     */
    fun setSelectedPointName(selectedPoint: String) {
        if (_selectPoint.value != selectedPoint) {
            _selectPoint.value = selectedPoint
        }
    }

    fun setSelectedFeature(f: BaseFeature?) {
        _selectedFeature.value = f
    }

    fun setRenderBlend(blend: Boolean) {
        _renderBlend.value = blend
    }

    // 清除渲染状态：取消选中的标注，回到浏览模式
    fun clearRenderState() {
        setSelectedFeature(null)
        setOperateMode(OperateMode.DISPLAY)
    }

    /**
     * Stores the index locally and publishes the height through translateHeightLiveData.
     */
    fun setHighlightIndex(heightTranslate: Float, index: Int) {
        highlightIndex = index
        _translateGroupAlignHeight.value = heightTranslate
    }

    /**
     * The detail string defaults to an empty string, not null.
     */
    fun setPanelVisible(visible: Boolean, data: String? = "") {
        _showCloseUpDetails.value = Pair(visible, data)
    }

    /**
     * Pairs with clearAligning or clearRenderReady, which reset the flag.
     */
    fun startAligning() {
        isAligning = true
    }

    /**
     * Ends aligning and pulses false, then null, on the group-align action.
     */
    fun clearAligning() {
        isAligning = false
        _groupAlignResultAction.value = false
        _groupAlignResultAction.value = null
    }

    /**
     * The transform is returned through the callback from the channel view model, not from the
     * local object.
     */
    fun getScanMatrixAsync(scanId: String, callback: (FloatArray?) -> Unit) {
        channelViewModel.getScanTransform(scanId, callback)
    }

    fun pointCloudListOrEmpty(): List<PointCloudObject> = _displayData.value ?: emptyList()

    /**
     * Maps every status, with ERROR giving YELLOW_NO_INDEX.
     */
    fun toPointIndexType(status: DisplayStatus): PointIndexType {
        return when (status) {
            DisplayStatus.ERROR -> PointIndexType.YELLOW_NO_INDEX
            DisplayStatus.TAR_FAIL -> PointIndexType.YELLOW
            DisplayStatus.TAR_NOT_FAIL -> PointIndexType.BLUE
        }
    }

    fun updateScanStatus(scanId: String, displayStatus: DisplayStatus) {
        updateScanDisplayStatus(scanId, displayStatus, true)
    }

    /**
     * The displayed number is the object's list position plus one; unknown scans or an empty list
     * are ignored.
     */
    fun updateScanDisplayStatus(scanId: String, displayStatus: DisplayStatus, render: Boolean) {
        val displayDataList = _displayData.value ?: return
        val find = displayDataList.find { it.scanId == scanId } ?: return
        find.setIndex(pointCloudListOrEmpty().indexOf(find) + 1, toPointIndexType(displayStatus))
        if (render) {
            requestRender()
        }
    }

    companion object {
        @JvmStatic
        var minFloorHeightDu: Float = -100f
        @JvmStatic
        var maxFloorHeightDu = 100f
        var disablePointCloudTouchEvent = false
    }

}
