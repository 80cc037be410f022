/*
 * Holds the render screen's shared state as a view model. Project scans become PointCloudObject
 * entries in displayData, and pano locations and closeup markers each become one marker object;
 * most other changes go out as RsMutableLiveData posts that the render views observe.
 * setDisplayType loads a project and builds every display list. updateScanPly, deletePointCloud
 * and updateDisplayStatus then edit the scan list in place, re-post it and renumber each cloud's
 * 1-based display index from its list position. changeFloor sets currentFloor, posts clip bounds
 * and rebuilds the floor-filtered markers. The view side plugs in lambdas for touch, capture,
 * coordinate conversion, editor and feature access, which this class calls on demand and answers
 * with fixed defaults while none is set.
 */
package com.lansaren.android.render

import android.renderscript.Float4
import android.view.View
import com.lansaren.android.base.Float2
import com.lansaren.android.base.Float3
import com.lansaren.android.log.RsLog
import com.lansaren.android.logMessageFourth
import com.lansaren.android.model.DeviceCloseupModel
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ManualAlignResult
import com.lansaren.android.model.MultiManualAlignResult
import com.lansaren.android.model.PointCloseupBundle
import com.lansaren.android.model.PointControlModel
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.ProjectSnapshot
import com.lansaren.android.model.RenderMode
import com.lansaren.android.model.RenderPreference
import com.lansaren.android.model.ScanModel
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.pointcloudeditor.PointCloudEditorView
import com.lansaren.android.pointcloudeditor.models.DisplayStatus
import com.lansaren.android.pointcloudeditor.models.OperateMode
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.render.feature.BaseFeature
import com.lansaren.android.render.feature.FeatureView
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
import com.lansaren.android.utils.MatrixUtil
import com.lansaren.android.utils.Timer
import java.nio.FloatBuffer
import java.util.AbstractList

/**
 * Almost every observable value follows one pattern: a private lazy RsMutableLiveData that only
 * this class writes, and a public lazy RsLiveData over the same instance. Some of them are exposed
 * as RsMutableLiveData, so views may write them directly.
 */
class RenderViewModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {

    /**
     * Assigned at the end of setDisplayType. It is read by changeFloor, getYRange, heightRange and
     * the height setters, which do nothing or fall back to floorRange while it is null.
     */
    private var projectModel: ProjectModel? = null

    // Point cloud of the latest phone scan, which shows the scan score
    private var lastScanObject: PointCloudObject? = null

    /**
     * Called with the marker index by the listener that updatePointControls installs on each new
     * PanoLocationObject.
     */
    private var onPointControlChanged: ((Int) -> Unit)? = null

    /**
     * At most one score timer is pending at a time: onAddScan stops and replaces it whenever a new
     * phone scan has a positive score.
     */
    private var timer: Timer? = null
    /**
     * Internal view of the same field, so setting scanTimer replaces the pending score timer.
     */
    internal var scanTimer: Timer?
        get() = timer
        set(value) { timer = value }

    /**
     * Called with the marker index by the listener that updateCloseUps installs on each new
     * CloseUpObject.
     */
    private var onFloorChanged: ((Int) -> Unit)? = null

    /**
     * Set by enterGroupAlign and cleared by cancelGroupAlign and confirmGroupAlign; getAlignMode
     * reports it as 1 or 2.
     */
    var isInGroupAlign: Boolean = false
        private set

    /**
     * True from enterMultiEditMode until finishMultiAlign. While it is set, a busy change on any
     * cloud in a multi-editor mode marks the multi align result as changed.
     */
    var isMultiAligning: Boolean = false
        private set

    /**
     * Queried on each getHeight call; getHeight returns null while no provider is set.
     */
    private var heightProvider: (() -> Float3)? = null

    private var sectionHeightProvider: (() -> Float3)? = null

    /**
     * Queried on each getFloorHighlight call, which returns null while unset.
     */
    private var floorHighlightProvider: (() -> Float3)? = null

    /**
     * Replaced on every changeFloor call, so a call that omits the map resets it to null.
     */
    var floorsIndexMap: Map<Int, String>? = null
        private set

    /**
     * Written only together with the height posted by setTranslateGroupAlignHeight.
     */
    var selectedSectionIndex: Int = 0
        private set

    /**
     * dispatchTouch always passes true as the third argument and uses the returned Boolean as its
     * own result.
     */
    private var touchProvider: ((Float3, Float2?, Boolean) -> Boolean)? = null

    /**
     * Forwarded by dispatchCapture with the scan id, the captured bytes and a Long value.
     */
    private var captureCallback: ((String, ByteArray, Long) -> Unit)? = null

    /**
     * Forwarded by dispatchFrameData; the Float list may be null.
     */
    private var touchPointCallback: ((String, ByteArray, AbstractList<Float>?) -> Unit)? = null

    /**
     * Forwarded by notifyBufferFile with a scan id and a buffer file path.
     */
    private var touchPointCallback2: ((String, String) -> Unit)? = null

    /**
     * Forwarded by notifyExtraBufferFile, with the same arguments as touchPointCallback2.
     */
    private var touchPointCallback3: ((String, String) -> Unit)? = null

    /**
     * Installed by setWorldToScreenProvider or by setPointCloudEditorProvider; passing a null
     * editor provider to the latter clears both conversions.
     */
    private var worldToScreenProvider: ((Float3) -> Float3)? = null
    private var screenToWorldProvider: ((Float2) -> Float2)? = null

    /**
     * Public hook; it is never invoked inside this class.
     */
    var onPanoClicked: (() -> Unit)? = null

    // 1000 means that no single floor is selected
    var currentFloor: Int = 1
        /**
         * Taken from the first entry of the floors array passed to changeFloor, and used by
         * closeupsForFloor and pointControlsForFloor as the floor whose height band is kept.
         */
        private set

    private val highLightMap = mutableMapOf<String, Int>()

    /**
     * Fixed at true, so updateScanPly and refreshPanoLocations take resFile from the alignment
     * flags and the tar check.
     */
    val hasProjectLoaded: Boolean = true

    private val _mode by lazy { RsMutableLiveData<RenderMode>() }
    val mode: RsLiveData<RenderMode> by lazy { _mode }

    private val _renderRequest by lazy { RsMutableLiveData<RenderRequest>() }
    val renderRequest: RsLiveData<RenderRequest> by lazy { _renderRequest }

    private val _isFreedomMoving by lazy { RsMutableLiveData<Boolean>() }
    val isFreedomMoving: RsLiveData<Boolean> by lazy { _isFreedomMoving }

    /**
     * The list of scan clouds in display order. It is mutated in place and re-posted, and a
     * cloud's index is its position plus one.
     */
    private val _displayData by lazy { RsMutableLiveData<MutableList<PointCloudObject>>() }
    val displayData: RsLiveData<MutableList<PointCloudObject>> by lazy { _displayData }

    /**
     * Rebuilt from projectModel.dynamicScanModels by refreshDynamicScans;
     * findDynamicPointCloudObject searches it by objectId.
     */
    private val _dynamicDisplayData by lazy { RsMutableLiveData<List<DynmicPointCloudObject>>() }
    val dynamicDisplayData: RsLiveData<List<DynmicPointCloudObject>> by lazy { _dynamicDisplayData }

    /**
     * Rebuilt from projectModel.dynamicLineModels by refreshDynamicLines; findDynamicLineObject
     * searches it by objectId.
     */
    private val _dynamicLineDisplayData by lazy { RsMutableLiveData<List<DynamicLineObject>>() }
    val dynamicLineDisplayData: RsLiveData<List<DynamicLineObject>> by lazy { _dynamicLineDisplayData }

    /**
     * One PanoLocationObject holds all point control markers of the current floor.
     * updatePointControls replaces it, while addPointControl, deletePointControl and
     * logClearPointControl edit it in place.
     */
    private val _panoLocationDisplayData by lazy { RsMutableLiveData<PanoLocationObject>() }
    val panoLocationDisplayData: RsLiveData<PanoLocationObject> by lazy { _panoLocationDisplayData }

    /**
     * One CloseUpObject holds all device closeup markers of the current floor. updateCloseUps
     * replaces it, and the add, delete and clear methods edit it in place.
     */
    private val _deviceCloseupDisplayData by lazy { RsMutableLiveData<CloseUpObject>() }
    val deviceCloseupDisplayData: RsLiveData<CloseUpObject> by lazy { _deviceCloseupDisplayData }

    private val _closeupShootResultDisplayData by lazy { RsMutableLiveData<PointCloseupBundle>() }
    internal val closeupShootResultDisplayData: RsLiveData<PointCloseupBundle> by lazy { _closeupShootResultDisplayData }
    /**
     * Internal writers get the same instance that closeupShootResultDisplayData exposes read-only.
     */
    internal val closeupBundleLiveData: RsMutableLiveData<PointCloseupBundle> get() = _closeupShootResultDisplayData

    private val _selectPoint by lazy { RsMutableLiveData<String>() }
    /**
     * Written only through setSelectPoint. It is read by getSelectedPointCloudObject and
     * deletePointCloud, and it is separate from selectedPoint.
     */
    val selectPoint: RsLiveData<String> by lazy { _selectPoint }

    private val _showCloseUpDetails by lazy { RsMutableLiveData<Pair<Boolean, String?>>() }
    /**
     * Pair of whether the closeup details show and for which scan id.
     */
    val showCloseUpDetails: RsLiveData<Pair<Boolean, String?>> by lazy { _showCloseUpDetails }

    private val _pointCloudDisplayType by lazy { RsMutableLiveData<Int>() }
    /**
     * 1 for GALOIS, 2 for POINCARE, 0 for any other device type, as set by setDisplayType.
     */
    val pointCloudDisplayType: RsLiveData<Int> by lazy { _pointCloudDisplayType }

    private val _operateMode by lazy { RsMutableLiveData<OperateMode>() }
    /**
     * Written by setOperateMode. The onBusyChanged callback of every cloud reads it to detect the
     * multi-editor modes.
     */
    val operateMode: RsLiveData<OperateMode> by lazy { _operateMode }

    private val _alignResultAction by lazy { RsMutableLiveData<Int>() }
    /**
     * Posted only by code outside this class.
     */
    val alignResultAction: RsLiveData<Int> by lazy { _alignResultAction }

    private val _multiAlignResultAction by lazy { RsMutableLiveData<Boolean>() }
    /**
     * Carries the changed flag passed to finishMultiAlign.
     */
    val multiAlignResultAction: RsLiveData<Boolean> by lazy { _multiAlignResultAction }

    private val _clearMultiAlignCacheAction by lazy { RsMutableLiveData<Boolean>() }
    val clearMultiAlignCacheAction: RsLiveData<Boolean> by lazy { _clearMultiAlignCacheAction }

    /**
     * Public mutable flag; this class never writes it.
     */
    val isInFeatureEdit by lazy { RsMutableLiveData<Boolean>() }

    val isInFeatureVerticalAlign by lazy { RsMutableLiveData<Boolean>() }

    private val _selectBeAlignResult by lazy { RsMutableLiveData<Boolean>() }
    val selectBeAlignResult: RsLiveData<Boolean> by lazy { _selectBeAlignResult }

    private val _beAlignPoint by lazy { RsMutableLiveData<String>() }
    val beAlignPoint: RsLiveData<String> by lazy { _beAlignPoint }

    private val _alignPoint by lazy { RsMutableLiveData<String>() }
    private val alignPoint: RsLiveData<String> by lazy { _alignPoint }

    /**
     * Has no public getter; getCenterMatrix returns it, or an identity matrix while it is unset.
     */
    private val _centerMatrix by lazy { RsMutableLiveData<FloatArray>() }

    private val _updateCenterMatrix by lazy { RsMutableLiveData<Boolean>() }
    /**
     * getCenterMatrix posts true here each time it is called, so a view can push a fresh center
     * through setCenterMatrix.
     */
    val updateCenterMatrix: RsLiveData<Boolean> by lazy { _updateCenterMatrix }

    private val _translateGroupAlignHeight by lazy { RsMutableLiveData<Float>() }
    val translateGroupAlignHeight: RsLiveData<Float> by lazy { _translateGroupAlignHeight }

    private val _groupAlignResultAction by lazy { RsMutableLiveData<Boolean?>() }
    /**
     * Posts true on confirm and false on cancel, each followed by null.
     */
    val groupAlignResultAction: RsLiveData<Boolean?> by lazy { _groupAlignResultAction }

    private val _groupAlignResult by lazy { RsMutableLiveData<Pair<Boolean, Map<String, FloatArray>?>?>() }
    /**
     * Pair of success and a per-scan matrix map; clearGroupAlignResult sets the whole value to
     * null.
     */
    val groupAlignResult: RsLiveData<Pair<Boolean, Map<String, FloatArray>?>?> by lazy { _groupAlignResult }

    private val _groupAlignDifference by lazy { RsMutableLiveData<Map<Int, FloatArray>>() }
    val groupAlignDifference: RsLiveData<Map<Int, FloatArray>> by lazy { _groupAlignDifference }

    private val _selectedPoint by lazy { RsMutableLiveData<String>() }
    /**
     * The scan shown as selected in the editor modes. enterEditMode, enterMultiEditMode and
     * enterSelectBeAlign set it, and clearSelectedPoint sets it to an empty string, not null.
     */
    val selectedPoint: RsLiveData<String> by lazy { _selectedPoint }

    private val _alignResult by lazy { RsMutableLiveData<ManualAlignResult?>() }
    /**
     * setAlignResult posts each result followed by null.
     */
    private val alignResult: RsLiveData<ManualAlignResult?> by lazy { _alignResult }

    private val _multiAlignResult by lazy { RsMutableLiveData<MultiManualAlignResult?>() }
    val multiAlignResult: RsLiveData<MultiManualAlignResult?> by lazy { _multiAlignResult }

    private val _changeFloorAction by lazy { RsMutableLiveData<Pair<Float, IntArray?>>() }
    /**
     * Pair of the height and floors array given to changeFloor.
     */
    val changeFloorAction: RsLiveData<Pair<Float, IntArray?>> by lazy { _changeFloorAction }

    private val _changeSectionAction by lazy { RsMutableLiveData<Map<Int, IntArray>>() }
    private val changeSectionAction: RsLiveData<Map<Int, IntArray>> by lazy { _changeSectionAction }

    private val _centerToMatrix by lazy { RsMutableLiveData<Pair<FloatArray, Boolean>>() }
    /**
     * The second element is true for every value that moveCenterTo posts.
     */
    val centerToMatrix: RsMutableLiveData<Pair<FloatArray, Boolean>> by lazy { _centerToMatrix }

    private val _selectedFeature by lazy { RsMutableLiveData<BaseFeature?>() }
    val selectedFeature: RsMutableLiveData<BaseFeature?> by lazy { _selectedFeature }

    private val _featureEnable by lazy { RsMutableLiveData<Boolean>() }
    val featureEnable: RsMutableLiveData<Boolean> by lazy { _featureEnable }

    private val _clearSelectFeature by lazy { RsMutableLiveData<Boolean>() }
    val clearSelectFeature: RsMutableLiveData<Boolean> by lazy { _clearSelectFeature }

    private val _renderPreference by lazy { RsMutableLiveData<RenderPreference>() }
    val renderPreference: RsMutableLiveData<RenderPreference> by lazy { _renderPreference }

    private val _configVerticalFeature by lazy { RsMutableLiveData<Boolean>() }
    val configVerticalFeature: RsMutableLiveData<Boolean> by lazy { _configVerticalFeature }

    private val _highLightAllFloors by lazy { RsMutableLiveData<Pair<Boolean, Float>>() }
    /**
     * Defaults to Pair(true, 1f) when setHighLightAllFloors gets no argument.
     */
    val highLightAllFloors: RsMutableLiveData<Pair<Boolean, Float>> by lazy { _highLightAllFloors }

    private val _captureSurface by lazy { RsMutableLiveData<String>() }
    /**
     * Carries the file path passed to requestCaptureSurface.
     */
    val captureSurface: RsMutableLiveData<String> by lazy { _captureSurface }

    private val _requestRender by lazy { RsMutableLiveData<Boolean>() }
    /**
     * Set to true by notifyCloseupChanged after every marker or display status change.
     */
    val requestRender: RsMutableLiveData<Boolean> by lazy { _requestRender }

    private val _onPointCloudTouchEvent by lazy { RsMutableLiveData<OnPointCloudTouchEvent?>() }
    /**
     * A cloud's onComplete posts DOWN with its scan id; onClear posts UP and then null.
     */
    val onPointCloudTouchEvent: RsLiveData<OnPointCloudTouchEvent?> by lazy { _onPointCloudTouchEvent }

    private val _onPointCloudHeightChange by lazy { RsMutableLiveData<String>() }
    /**
     * Each cloud's onProgress posts its scan id and then an empty string;
     * notifyPointCloudHeightChange posts only the id.
     */
    val onPointCloudHeightChange: RsLiveData<String> by lazy { _onPointCloudHeightChange }

    private val _onPointCloudHeightTranslateY by lazy { RsMutableLiveData<Float?>() }
    /**
     * onProgress posts the translateY value and then null.
     */
    val onPointCloudHeightTranslateY: RsLiveData<Float?> by lazy { _onPointCloudHeightTranslateY }

    val getRenderSnapshot by lazy { RsMutableLiveData<Boolean>() }

    val renderSnapshot by lazy { RsMutableLiveData<ProjectSnapshot>() }

    /**
     * Created eagerly, unlike the lazy live data around it.
     */
    val alignStatus = RsMutableLiveData<Boolean>()

    val alignTimestamp = 10 * 1000L

    private val _floorClipData by lazy { RsMutableLiveData<Triple<Int, Float, Float>>() }
    /**
     * Triple of a clip flag and the lower and upper height. Both changeFloor and setYRange post 1
     * with bounds, and changeFloor posts (0, 0f, 0f) when currentFloor is 1000.
     */
    val floorClipData: RsLiveData<Triple<Int, Float, Float>> by lazy { _floorClipData }

    /**
     * Fallback height band used when no floor bound, project height or pcYRange is known.
     */
    var floorRange: Pair<Float, Float> = Pair(-100f, 100f)

    private val _pcYRange by lazy { RsMutableLiveData<Pair<Float, Float>>() }
    /**
     * First choice of getYRange; it is written only by setPcYRange.
     */
    val pcYRange: RsLiveData<Pair<Float, Float>> by lazy { _pcYRange }

    private val _edlEdgeEnhancement by lazy { RsMutableLiveData<Boolean>() }
    val edlEdgeEnhancement: RsMutableLiveData<Boolean> by lazy { _edlEdgeEnhancement }

    private val _renderBlend by lazy { RsMutableLiveData<Boolean>() }
    val renderBlend: RsMutableLiveData<Boolean> by lazy { _renderBlend }

    /**
     * 点云预览选取的 Y 范围（高度，first 为下限），由 setYRange 设置
     */
    private val _previewRange by lazy { RsMutableLiveData<Pair<Float, Float>>() }
    val previewRangeLiveData: RsLiveData<Pair<Float, Float>> by lazy { _previewRange }

    /**
     * The display dimension of the last render request that set one. 3D until a request sets it.
     */
    var displayDimension: Int = 3
        private set

    private val _busyMessage by lazy { RsMutableLiveData<String?>() }

    /**
     * Non-empty while the render is busy with a long task; null or empty when idle.
     */
    val busyMessageLive: RsLiveData<String?> by lazy { _busyMessage }

    private val _backFloatVisible by lazy { RsMutableLiveData<Boolean>() }
    val backFloatVisible: RsLiveData<Boolean> by lazy { _backFloatVisible }

    private var projectDirPath: String? = null

    /**
     * Run by the render view after each drawn frame.
     */
    internal var afterRenderCallback: (() -> Unit)? = null
        private set

    /**
     * The world position of the last touch dispatched to the point cloud.
     */
    private var lastWorldPoint: Float3? = null

    /**
     * Uses postValue, so the new feature reaches observers of selectedFeature.
     */
    fun updateSelectedFeature(feature: BaseFeature?) {
        _selectedFeature.postValue(feature)
    }

    fun setPcYRange(range: Pair<Float, Float>) {
        // Stored with setValue rather than postValue, unlike most setters here.
        _pcYRange.setValue(range)
    }

    /**
     * Builds every display list from the project. The scan clouds come first, then the dynamic
     * scans and lines, the point control markers and the closeups. projectModel is assigned only
     * at the end, so the marker filters use currentFloor but not the stored model. The pano and
     * closeup objects are built only while their live data holds null; later calls keep the
     * existing marker objects.
     */
    fun setDisplayType(deviceType: DeviceType, projectModel: ProjectModel) {
        _pointCloudDisplayType.postValue(
            when (deviceType) {
                DeviceType.GALOIS -> 1
                DeviceType.POINCARE -> 2

                else -> 0
            }
        )
        refreshPanoLocations(projectModel, deviceType)
        refreshDynamicScans(projectModel)
        refreshDynamicLines(projectModel)
        updatePointControls(projectModel)
        updateCloseUps(projectModel)
        this.projectModel = projectModel
    }

    private fun refreshDynamicLines(projectModel: ProjectModel) {
        // One line object per dynamic line model, keyed by its scanId; the posted list replaces
        // the previous one.
        val list = mutableListOf<DynamicLineObject>()
        for (m in projectModel.dynamicLineModels) {
            list.add(DynamicLineObject(m.scanId))
        }
        _dynamicLineDisplayData.postValue(list)
    }

    private fun refreshDynamicScans(projectModel: ProjectModel) {
        // One dynamic cloud per dynamic scan model, keyed by its scanId; the posted list replaces
        // the previous one.
        val list = mutableListOf<DynmicPointCloudObject>()
        for (m in projectModel.dynamicScanModels) {
            list.add(DynmicPointCloudObject(m.scanId))
        }
        _dynamicDisplayData.postValue(list)
    }

    /**
     * Nothing is added before updateCloseUps has posted a CloseUpObject, because the safe call on
     * its value then skips addPoint.
     */
    fun addDeviceCloseupPoint(deviceCloseupModel: DeviceCloseupModel) {

        RsLog.debug("addPointControl ${_deviceCloseupDisplayData.value.toString()} position=${deviceCloseupModel.position} rotate=${deviceCloseupModel.rotate}")
        // A missing coordinate defaults to 0f. For example, a position holding only two numbers is
        // placed at z = 0.
        if (deviceCloseupModel.position != null) {
            _deviceCloseupDisplayData.value?.addPoint(
                Float3(
                    deviceCloseupModel.position?.getOrNull(0)?.toFloat() ?: 0f,
                    deviceCloseupModel.position?.getOrNull(1)?.toFloat() ?: 0f,
                    deviceCloseupModel.position?.getOrNull(2)?.toFloat() ?: 0f
                )
            )
            // Asks the render view to redraw so the new marker shows.
            notifyCloseupChanged()
        }

    }

    fun addPointControl(pointControlModel: PointControlModel) {
        RsLog.debug("addPointControl ${_panoLocationDisplayData.value} x = ${pointControlModel.position?.x} y = ${pointControlModel.position?.y} z = ${pointControlModel.position?.z}")
        // The marker is added only when the model has a position, and only after
        // updatePointControls has posted a PanoLocationObject.
        if (pointControlModel.position != null) {
            _panoLocationDisplayData.value?.addPoint(
                Float3(
                    pointControlModel.position!!.x,
                    pointControlModel.position!!.y,
                    pointControlModel.position!!.z
                )
            )
            notifyCloseupChanged()
        }
    }

    /**
     * Convenience form that uses the scan's own matrixArray with both isAligning and isTarOnly
     * false.
     */
    fun updateScanPly(
        deviceType: DeviceType,
        serverProjectId: String,
        projectId: String,
        scanModel: ScanModel,
        reloadTar: Boolean = false,
        isLoadingSierraNormalAsPhone: Boolean = false
    ) {
        updateScanPly(
            deviceType,
            serverProjectId,
            projectId,
            scanModel,
            scanModel.matrixArray,
            false,
            false,
            reloadTar,
            isLoadingSierraNormalAsPhone
        )
    }

    /**
     * Adds the scan's cloud to displayData or refreshes the one already there. resFile decides
     * blue or yellow markers: it is true while aligning without isTarOnly, and otherwise comes
     * from the tar check. The ply path is the device ply, then, unless
     * isLoadingSierraNormalAsPhone is set, the temp ply, then the origin ply, and an empty string
     * when getOriginPlyFile returns null.
     */
    fun updateScanPly(
        deviceType: DeviceType,
        serverProjectId: String,
        projectId: String,
        scanModel: ScanModel,
        matrix: FloatArray,
        isAligning: Boolean = false,
        isTarOnly: Boolean = false,
        reloadTar: Boolean = false,
        isLoadingSierraNormalAsPhone: Boolean = false
    ) {
        RsLog.info("更新ply scanId = ${scanModel.scanId}")
        val scanId = scanModel.scanId
        // Looked up before any change, so it decides between creating and updating.
        val pointCloudObject = _displayData.value?.firstOrNull { it.scanId == scanId }
        val resFile = if (!hasProjectLoaded) {
            true
        } else {
            if (isAligning && !isTarOnly) {
                true
            } else {
                ProjectDataManager.isTarExist(serverProjectId, projectId, scanId, deviceType)
            }
        }

        var file = ProjectFileManager.getPlyFile(projectId, scanId, deviceType)
        val plyPath = if (file?.exists() == true) {
            file.absolutePath
        } else {
            if (!isLoadingSierraNormalAsPhone) {
                file = ProjectFileManager.getTempPlyFile(projectId, scanId)
                if (file?.exists() == true) {
                    file.absolutePath
                } else {
                    // 不存在读取原始数据
                    file = ProjectFileManager.getOriginPlyFile(projectId, scanId)
                    file?.absolutePath ?: ""
                }
            } else {
                // 不存在读取原始数据
                file = ProjectFileManager.getOriginPlyFile(projectId, scanId)
                file?.absolutePath ?: ""
            }

        }
        // For a new cloud, index is the current count and total is the count after adding. With 3
        // clouds present, the new one gets display index 4 and highlightIndex 4.
        if (pointCloudObject == null) {
            val size = _displayData.value?.size ?: 0
            val pco = createPointCloudObject(
                urlString = plyPath,
                deviceType = deviceType,
                scanModel = scanModel,
                resFile = resFile,
                isAligning = isAligning,
                index = size,
                total = size + 1
            )
            val newList = _displayData.value ?: mutableListOf()
            // Runs before the add, so newList.size + 1 already equals the size after it, and every
            // existing cloud gets the same highlightIndex as the new one.
            newList.forEach {
                it.highlightIndex = newList.size + 1
            }

            // Re-applies the current last cloud's own index and index type.
            newList.lastOrNull()?.let { it.setIndex(it.index, it.indexType) }

            newList.add(pco)
            _displayData.postValue(newList)
        } else {
            // For an existing cloud, the matrix, the floor color and the marker type are always
            // refreshed, while the geometry is reloaded only when the path changed or reloadTar is
            // set.
            pointCloudObject.setLocalMatrix(matrix)
            pointCloudObject.setColorMode(scanModel.floorIndex)
            pointCloudObject.indexType =
                if (resFile) PointIndexType.BLUE else PointIndexType.YELLOW
            if (deviceType == DeviceType.GALOIS && isAligning && isTarOnly) {
                // A Galois tar-only reload during alignment shows the loading marker instead of
                // blue or yellow.
                pointCloudObject.indexType = PointIndexType.YELLOW_LOADING
            }
            pointCloudObject.setIndex(pointCloudObject.index, pointCloudObject.indexType)
            if (plyPath != pointCloudObject.path || reloadTar) {
                // The alternate path swaps every ".ply" in the path for "_filter.ply"; for
                // example, "scans/s1.ply" becomes "scans/s1_filter.ply".
                pointCloudObject.setPaths(plyPath, plyPath.replace(".ply", "_filter.ply"))
                pointCloudObject.loadFromPath()
            }
            // Re-posts the same list instance so observers redraw, even though its membership did
            // not change.
            _displayData.value?.also {
                _displayData.postValue(it)
            }
        }
    }

    /**
     * Builds and starts loading one scan cloud. Its display index is index + 1, so a zero-based
     * position shows as a 1-based number. The callback wires the cloud's load, busy and touch
     * events into this class's live data.
     */
    private fun createPointCloudObject(
        urlString: String,
        deviceType: DeviceType,
        scanModel: ScanModel,
        resFile: Boolean,
        isAligning: Boolean,
        index: Int,
        total: Int,
    ): PointCloudObject {
        // The second constructor argument is 1 for GALOIS and 0 for every other device type.
        val pointCloudObject = PointCloudObject(urlString, if (deviceType == DeviceType.GALOIS) 1 else 0)
        pointCloudObject.altPath = (urlString.replace(".ply", "_filter.ply"))
        pointCloudObject.loadFromPath()
        pointCloudObject.scanId = scanModel.scanId
        pointCloudObject.setLocalMatrix(scanModel.matrixArray)
        pointCloudObject.setColorMode(scanModel.floorIndex)

        // Color follows the scan's floorIndex and size follows its sectionIndex.
        pointCloudObject.setSizeMode(scanModel.sectionIndex)
        pointCloudObject.indexType = if (resFile) PointIndexType.BLUE else PointIndexType.YELLOW

        // A Galois scan still being aligned without a tar shows the loading marker.
        if (deviceType == DeviceType.GALOIS && !resFile && isAligning) {
            pointCloudObject.indexType = PointIndexType.YELLOW_LOADING
        }

        pointCloudObject.highlightIndex = total
        pointCloudObject.setIndex(index + 1, pointCloudObject.indexType)
        pointCloudObject.setCallback(object : PointCloudObject.Callback {
            // Each value is followed by a reset value, "" or null, so the next post is a change
            // even when it repeats the same id or height.
            override fun onProgress(translateY: Float) {
                _onPointCloudHeightChange.postValue(pointCloudObject.scanId)
                _onPointCloudHeightChange.postValue("")
                _onPointCloudHeightTranslateY.postValue(translateY)
                _onPointCloudHeightTranslateY.postValue(null)
            }

            override fun onBusyChanged() {
                val mode = operateMode.value
                // Outside multi-editor modes, or when no multi align is running, busy changes are
                // ignored. The result is posted only once per align, while changed is not yet
                // true.
                if ((mode == OperateMode.MULTI_EDITOR || mode == OperateMode.MULTI_EDITOR_FORCE) && isMultiAligning) {
                    if (multiAlignResult.value?.changed != true) {
                        setMultiAlignResult(MultiManualAlignResult(true, null))
                    }
                }
            }

            override fun onPlyLoaded() {
                // A finished ply load triggers a redraw through the same path as marker changes.
                notifyCloseupChanged()
            }

            override fun onClear() {
                super.onClear()
                // UP is followed by null, so a later UP for the same scan is still a new value.
                _onPointCloudTouchEvent.postValue(OnPointCloudTouchEvent(OnPointCloudTouchEvent.Action.UP, pointCloudObject.scanId))
                _onPointCloudTouchEvent.postValue(null)
            }

            override fun onComplete() {
                super.onComplete()
                _onPointCloudTouchEvent.postValue(OnPointCloudTouchEvent(OnPointCloudTouchEvent.Action.DOWN, pointCloudObject.scanId))
            }
        })
        return pointCloudObject
    }

    fun setMultiAlignResult(multiAlignResultMode: MultiManualAlignResult) {
        _multiAlignResult.postValue(multiAlignResultMode)
    }

    fun notifyCloseupChanged() {
        // Every marker or status change funnels through this single redraw request.
        _requestRender.setValue(true)
    }

    /**
     * Rebuilds the closeup markers for the current floor when none exist yet or force is set;
     * changeFloor forces it.
     */
    private fun updateCloseUps(projectModel: ProjectModel, force: Boolean = false) {
        if (_deviceCloseupDisplayData.value == null || force) {
            val list = CloseUpObject()
            list.setListener { index ->
                onFloorChanged?.invoke(index)
            }
            // closeupsForFloor already drops models without a third coordinate, so only the x and
            // y defaults can apply here.
            for (m in closeupsForFloor(projectModel)) {
                list.addPoint(
                    Float3(
                        m.position?.getOrNull(0)?.toFloat() ?: 0f,
                        m.position?.getOrNull(1)?.toFloat() ?: 0f,
                        m.position?.getOrNull(2)?.toFloat() ?: 0f
                    )
                )
            }
            _deviceCloseupDisplayData.postValue(list)
        }
    }

    private fun updatePointControls(projectModel: ProjectModel, force: Boolean = false) {
        // Rebuilds the point control markers for the current floor when none exist yet or force is
        // set.
        if (_panoLocationDisplayData.value == null || force) {
            val list = PanoLocationObject()
            list.setListener { index ->
                onPointControlChanged?.invoke(index)
            }
            for (m in pointControlsForFloor(projectModel)) {
                // Skips point controls without a position instead of placing them at the origin.
                val pos = m.position ?: continue
                list.addPoint(
                    Float3(
                        pos.x,
                        pos.y,
                        pos.z
                    )
                )
            }
            _panoLocationDisplayData.postValue(list)
        }
    }

    /**
     * Keeps closeups whose third coordinate lies between the bottom height of floor currentFloor
     * and that of floor currentFloor + 1, both ends inclusive. For example, floor 1 at 0 and floor
     * 2 at 3 keep z from 0 to 3 for floor 1. With no floor currentFloor + 1 there is no upper
     * bound; with currentFloor 1000 every closeup that has a third coordinate stays.
     */
    fun closeupsForFloor(projectModel: ProjectModel): List<DeviceCloseupModel> {
        val bottom = if (currentFloor != 1000) {
            projectModel.floors.firstOrNull { it.floor == currentFloor }?.floorBottomYHeight
        } else null
        val top = if (currentFloor != 1000) {
            projectModel.floors.firstOrNull { it.floor == currentFloor + 1 }?.floorBottomYHeight
        } else null
        // A position with fewer than three numbers never passes the filter.
        return projectModel.deviceCloseupPoints.filter { m ->
            val z = m.position?.getOrNull(2) ?: return@filter false
            if (bottom != null && z < bottom) return@filter false
            if (top != null && z > top) return@filter false
            true
        }
    }

    /**
     * Same floor band as closeupsForFloor, applied to position.z; point controls without a
     * position are dropped.
     */
    fun pointControlsForFloor(projectModel: ProjectModel): List<PointControlModel> {
        val bottom = if (currentFloor != 1000) {
            projectModel.floors.firstOrNull { it.floor == currentFloor }?.floorBottomYHeight
        } else null
        val top = if (currentFloor != 1000) {
            projectModel.floors.firstOrNull { it.floor == currentFloor + 1 }?.floorBottomYHeight
        } else null
        return projectModel.pointControls.filter { m ->
            val z = m.position?.z ?: return@filter false
            if (bottom != null && z < bottom) return@filter false
            if (top != null && z > top) return@filter false
            true
        }
    }

    /**
     * Replaces displayData with one cloud per scan model, in scan order. The path here prefers the
     * temp ply, then the origin, device and Poincare plies, and falls back to an empty string,
     * which differs from the order in updateScanPly.
     */
    private fun refreshPanoLocations(projectModel: ProjectModel, type: DeviceType) {
        val list = mutableListOf<PointCloudObject>()
        var i = 0
        for (m in projectModel.scanModels) {
            val deviceFile = ProjectFileManager.getPlyFile(projectModel.projectId, m.scanId, type)
            val originFile = ProjectFileManager.getOriginPlyFile(projectModel.projectId, m.scanId)
            val poincareFile = ProjectFileManager.getPoincarePlyFile(projectModel.projectId, m.scanId)
            val tempFile = ProjectFileManager.getTempPlyFile(projectModel.projectId, m.scanId)
            val path = when {
                tempFile?.exists() == true -> tempFile.absolutePath
                originFile?.exists() == true -> originFile.absolutePath
                deviceFile?.exists() == true -> deviceFile.absolutePath
                poincareFile?.exists() == true -> poincareFile.absolutePath
                else -> ""
            }
            val resFile = ProjectDataManager.isTarExist(projectModel.serverProjectId, projectModel.projectId, m.scanId, type)
            // Cloud i gets display index i + 1, and every cloud gets highlightIndex equal to the
            // scan count; three scans show as 1, 2 and 3 with highlightIndex 3.
            val pco = createPointCloudObject(
                urlString = path,
                deviceType = type,
                scanModel = m,
                resFile = if (!hasProjectLoaded) true else resFile,
                isAligning = false,
                index = i,
                total = projectModel.scanModels.size,
            )

            // A scan has a closeup when its bind entry exists and lists at least one closeup
            // point.
            pco.setHasCloseup(!projectModel.bindCloseupPoints.firstOrNull { it.scanId == m.scanId }
                ?.closeupPoints.isNullOrEmpty())
            list.add(pco)
            i += 1
        }
        _displayData.postValue(list)
    }

    /**
     * Does nothing for an unknown scanId or a null array. The matrix is copied, so later writes to
     * the caller's array do not move the cloud.
     */
    fun updateCenterMatrixAt(scanId: String, fs: FloatArray?) {
        val d = findPointCloudObject(scanId)
        if (d != null) {
            if (fs != null) {
                d.setLocalMatrix(fs.copyOf(fs.size))
            }
        }
    }

    /**
     * Identical to getPointCloudObject: the first cloud in displayData with this scanId, or null.
     */
    fun findPointCloudObject(scanId: String): PointCloudObject? {
        return displayData.value?.firstOrNull { it.scanId == scanId }
    }

    fun getPointCloudObject(scanId: String): PointCloudObject? {
        return displayData.value?.firstOrNull { it.scanId == scanId }
    }

    fun findDynamicLineObject(scanId: String): DynamicLineObject? {
        return _dynamicLineDisplayData.value?.firstOrNull { it.objectId == scanId }
    }

    fun findDynamicPointCloudObject(scanId: String): DynmicPointCloudObject? {
        return _dynamicDisplayData.value?.firstOrNull { it.objectId == scanId }
    }

    /**
     * Matches against selectPoint, not selectedPoint.
     */
    fun getSelectedPointCloudObject(): PointCloudObject? {
        return _displayData.value?.firstOrNull { it.scanId == _selectPoint.value }
    }

    fun getPointCloudMatrix(scanId: String): FloatArray? {
        // A copy, so callers can change it without moving the cloud.
        return findPointCloudObject(scanId)?.getLocalMatrix()?.copyOf()
    }

    fun getPointCloudTranslateY(scanId: String): Float? {
        return displayData.value?.firstOrNull { it.scanId == scanId }?.getPositionY()
    }

    fun setPointCloudTranslateY(scanId: String, translateY: Float) {
        // Unknown scan ids are ignored; the dirty flag is set after the new height.
        val pointCloudObject = displayData.value?.firstOrNull { it.scanId == scanId } ?: return
        pointCloudObject.setPositionY(translateY)
        pointCloudObject.dirty = true
    }

    /**
     * Removes the cloud in place and renumbers the rest. Deleting the second of three leaves two
     * clouds with indexes 1 and 2 and highlightIndex 2.
     */
    fun deletePointCloud(scanId: String, deviceType: DeviceType) {
        val pointCloudObject = _displayData.value?.firstOrNull { it.scanId == scanId }
        if (pointCloudObject != null) {
            val list = _displayData.value!!
            list.remove(pointCloudObject)
            list.forEachIndexed { index, item ->
                item.highlightIndex = list.size
                item.setIndex(index + 1, item.indexType)
            }
            _displayData.postValue(_displayData.value!!)
        }
        // When the deleted scan is the one held in selectPoint, selectedPoint is cleared to an
        // empty string.
        if (selectPoint.value == scanId) {
            clearSelectedPoint()
        }
    }

    fun updateDisplayStatus(scanId: String, displayStatus: DisplayStatus) {
        // Same as the three-argument form with a redraw requested.
        updateDisplayStatus(scanId, displayStatus, true)
    }

    fun updateDisplayStatus(scanId: String, displayStatus: DisplayStatus, requestRender: Boolean) {
        val pointCloudObject = _displayData.value?.firstOrNull { it.scanId == scanId } ?: return
        // The display index is the cloud's list position plus one; only the marker type changes
        // with the status.
        pointCloudObject.setIndex(currentPointClouds().indexOf(pointCloudObject) + 1, toPointIndexType(displayStatus))
        if (requestRender) {
            notifyCloseupChanged()
        }
    }

    private fun currentPointClouds(): List<PointCloudObject> {
        return _displayData.value ?: emptyList()
    }

    private fun toPointIndexType(status: DisplayStatus): PointIndexType {
        // TAR_FAIL shows yellow, TAR_NOT_FAIL blue, and ERROR yellow without an index.
        return when (status) {
            DisplayStatus.TAR_FAIL -> PointIndexType.YELLOW
            DisplayStatus.TAR_NOT_FAIL -> PointIndexType.BLUE
            DisplayStatus.ERROR -> PointIndexType.YELLOW_NO_INDEX
        }
    }

    /**
     * Shows a score marker on a new phone scan. The previous phone scan's markers are cleared
     * first. A score of 90 or more maps to (3, 3), above 80 to (2, 3), and any other positive
     * score to (1, 3); for example, 85 gives (2, 3) and exactly 80 gives (1, 3). A score of 0 or
     * less shows nothing and starts no timer, but the scan still becomes lastScanObject.
     */
    fun onAddScan(deviceType: DeviceType, scanModel: ScanModel) {
        val pointCloudObject = findPointCloudObject(scanModel.scanId) ?: return
        if (deviceType == DeviceType.PHONE) {
            lastScanObject?.updatePointMarkers(0, 0)
            if (scanModel.score > 0f) {
                if (scanModel.score >= 90f) {
                    pointCloudObject.updatePointMarkers(3, 3)
                } else if (scanModel.score > 80f) {
                    pointCloudObject.updatePointMarkers(2, 3)
                } else {
                    pointCloudObject.updatePointMarkers(1, 3)
                }
                // Stopping the old timer first keeps it from clearing markers after a newer scan
                // has shown its own.
                timer?.stop()
                timer = null
                // The score is reset once the timer fires
                timer = Timer(60000L)
                timer?.setCallback {
                    // The callback clears only this scan's markers, then drops the timer.
                    pointCloudObject.updatePointMarkers(0, 0)
                    timer?.stop()
                    timer = null
                }
                timer?.startDelayed(60000L)
            }
            lastScanObject = pointCloudObject
            RsLog.debug("scanModel.scanId=${scanModel.scanId}, scanModel.score=${scanModel.score}")
        }
    }

    fun hideLastScanScore() {
        // Hides the markers without resetting them; onAddScan resets them with
        // updatePointMarkers(0, 0).
        lastScanObject?.setMarkersVisibility(false)
    }

    /**
     * Selects floors and posts the clip band. currentFloor changes only when the array has a first
     * element, and floorsIndexMap is always replaced. Unlike closeupsForFloor, the top bound is
     * the bottom of the next entry in projectModel.floors by list order, not of floor number + 1.
     */
    fun changeFloor(height: Float, floors: IntArray?, floorsIndexMap: Map<Int, String>? = null) {
        floors?.firstOrNull()?.let { currentFloor = it }
        this.floorsIndexMap = floorsIndexMap
        _changeFloorAction.postValue(Pair(height, floors))
        if (currentFloor != 1000) {
            val floorModel = projectModel?.floors?.firstOrNull { it.floor == currentFloor }
            val bottom = floorModel?.floorBottomYHeight
            var top: Float? = null
            if (floorModel != null) {
                val index = projectModel?.floors?.indexOf(floorModel)
                if (index != null) {
                    top = projectModel?.floors?.getOrNull(index + 1)?.floorBottomYHeight
                }
            }
            // Missing bounds fall back to floorRange. With floors [1 at 0, 2 at 3], floor 2 posts
            // (1, 3, 100) under the default range, and an unknown floor posts (1, -100, 100).
            _floorClipData.postValue(Triple(1, bottom ?: floorRange.first, top ?: floorRange.second))
        } else {
            _floorClipData.postValue(Triple(0, 0f, 0f))
        }
        val project = projectModel
        // Markers are rebuilt for the new floor only when a project is loaded and the render is
        // not in feature edit mode.
        if (project != null && !isFeatureEditMode()) {
            updatePointControls(project, true)
            updateCloseUps(project, true)
        }
    }

    fun changeSection(highLightSections: Map<Int, IntArray>) {
        _changeSectionAction.postValue(highLightSections)
    }

    fun setHighLightAllFloors(pair: Pair<Boolean, Float> = Pair(true, 1f)) {
        _highLightAllFloors.postValue(pair)
    }

    fun isPointCloseupBindMode(): Boolean {
        return mode.value?.type == RenderMode.Type.POINT_CLOSEUP_BIND
    }

    fun isFeatureEditMode(): Boolean {
        return mode.value?.type == RenderMode.Type.FEATURE_EDIT
    }

    fun getBlendCount(): Int {
        // 2 when no render request has been posted yet.
        return _renderRequest.value?.blendCount ?: 2
    }

    fun getSelectPointValue(): String? {
        return _selectPoint.value
    }

    fun setSelectPoint(selectedPoint: String) {
        // Posts only when the id differs from the stored value, so repeating the same selection
        // notifies nobody.
        if (_selectPoint.value != selectedPoint) {
            _selectPoint.postValue(selectedPoint)
        }
    }

    fun setSelectedPoint(scanId: String) {
        _selectedPoint.postValue(scanId)
    }

    fun clearSelectedPoint() {
        _selectedPoint.postValue("")
    }

    fun setShowCloseUpDetails(show: Boolean, scanId: String?) {
        _showCloseUpDetails.postValue(Pair(show, scanId))
    }

    fun setSelectBeAlignResult(select: Boolean) {
        _selectBeAlignResult.postValue(select)
    }

    /**
     * The section index is stored at once, while the height reaches observers through the post.
     */
    fun setTranslateGroupAlignHeight(height: Float, sectionIndex: Int) {
        this.selectedSectionIndex = sectionIndex
        _translateGroupAlignHeight.postValue(height)
    }

    fun setCenterMatrix(floatArray: FloatArray) {
        _centerMatrix.postValue(floatArray)
    }

    /**
     * Returns the stored matrix immediately and only asks for a refresh, so the result may be the
     * value from before that request.
     */
    fun getCenterMatrix(): FloatArray {
        _updateCenterMatrix.postValue(true)
        return _centerMatrix.value ?: MatrixUtil.identityMatrix()
    }

    fun moveCenterTo(matrix: FloatArray) {
        _centerToMatrix.postValue(Pair(matrix, true))
    }

    fun enterEditMode(scanId: String) {
        setOperateMode(OperateMode.EDITOR)
        _selectedPoint.postValue(scanId)
    }

    /**
     * An empty scanId enters MULTI_EDITOR with no selection; any other id selects that scan and
     * enters MULTI_EDITOR_FORCE.
     */
    fun enterMultiEditMode(scanId: String) {
        isMultiAligning = true
        if (scanId.isNotEmpty()) {
            _selectedPoint.postValue(scanId)
        }
        if (scanId.isEmpty()) {
            setOperateMode(OperateMode.MULTI_EDITOR)
        } else {
            setOperateMode(OperateMode.MULTI_EDITOR_FORCE)
        }
        if (scanId.isNotEmpty()) {
            _selectedPoint.postValue(scanId)
        }
    }

    fun enterSelectBeAlign(scanId: String) {
        _selectedPoint.postValue(scanId)
        setOperateMode(OperateMode.SELECT_BE_ALiGN)
    }

    fun setOperateMode(operateMode: OperateMode) {
        // Every mode other than DISPLAY hides the last phone scan's score markers.
        _operateMode.postValue(operateMode)
        when (operateMode) {
            OperateMode.DISPLAY -> {}
            else -> lastScanObject?.setMarkersVisibility(false)
        }
    }

    fun finishMultiAlign(changed: Boolean) {
        // The flag is cleared before the result posts, so busy changes from then on no longer
        // touch multiAlignResult.
        isMultiAligning = false
        _multiAlignResultAction.postValue(changed)
    }

    fun clearMultiAlignResult() {
        _multiAlignResult.postValue(null)
    }

    fun setAlignPoint(scanId: String) {
        _alignPoint.postValue(scanId)
    }

    fun setBeAlignPoint(scanID: String) {
        _beAlignPoint.postValue(scanID)
    }

    fun setAlignResult(manualAlignResult: ManualAlignResult) {
        // The result is followed by null, so the held value returns to null.
        _alignResult.postValue(manualAlignResult)
        _alignResult.postValue(null)
    }

    fun enterGroupAlign() {
        isInGroupAlign = true
    }

    /**
     * The true or false outcome is followed by null, so the held action returns to null.
     */
    fun cancelGroupAlign() {
        isInGroupAlign = false
        _groupAlignResultAction.postValue(false)
        _groupAlignResultAction.postValue(null)
    }

    fun confirmGroupAlign() {
        isInGroupAlign = false
        _groupAlignResultAction.postValue(true)
        _groupAlignResultAction.postValue(null)
    }

    fun setGroupAlignResult(success: Boolean, map: Map<String, FloatArray>?) {
        // Uses setValue, as clearGroupAlignResult does.
        _groupAlignResult.setValue(Pair(success, map))
    }

    fun clearGroupAlignResult() {
        _groupAlignResult.setValue(null)
    }

    fun notifyPointCloudHeightChange(scanId: String) {
        _onPointCloudHeightChange.postValue(scanId)
    }

    fun requestCaptureSurface(path: String) {
        _captureSurface.postValue(path)
    }

    fun setFeatureEnable(enable: Boolean) {
        _featureEnable.postValue(enable)
    }

    fun notifyClearSelectFeature() {
        // True is followed by false, so each call ends with the flag off.
        _clearSelectFeature.postValue(true)
        _clearSelectFeature.postValue(false)
    }

    fun setRenderMode(renderMode: RenderMode) {
        _mode.postValue(renderMode)
    }

    /**
     * Arguments come as max, then min; without a loaded project both writes are skipped.
     */
    fun setPointCloudHeightRange(max: Float, min: Float) {
        projectModel?.minPointCloudH = min
        projectModel?.maxPointCloudH = max
    }

    /**
     * Same argument order and null handling as setPointCloudHeightRange.
     */
    fun setTrajectoryHeightRange(max: Float, min: Float) {
        projectModel?.maxTrajectoryH = max
        projectModel?.minTrajectoryH = min
    }

    fun setHeightProvider(provider: (() -> Float3)?) {
        this.heightProvider = provider
    }

    fun getHeight(): Float3? {
        return heightProvider?.invoke()
    }

    fun setSectionHeightProvider(provider: (() -> Float3)?) {
        this.sectionHeightProvider = provider
    }

    fun setFloorHighlightProvider(provider: (() -> Float3)?) {
        this.floorHighlightProvider = provider
    }

    fun getFloorHighlight(): Float3? {
        return floorHighlightProvider?.invoke()
    }

    fun setTouchProvider(provider: ((Float3, Float2?, Boolean) -> Boolean)?) {
        this.touchProvider = provider
    }

    fun dispatchTouch(position: Float3, screenPosition: Float2?): Boolean {
        // Records the world point before calling the provider, so getLastWorldPoint holds it even
        // when no provider is set. Without a provider the touch counts as handled and true is
        // returned.
        lastWorldPoint = position
        return touchProvider?.invoke(position, screenPosition, true) ?: true
    }

    fun setCaptureCallback(callback: ((String, ByteArray, Long) -> Unit)?) {
        this.captureCallback = callback
    }

    fun dispatchCapture(scanId: String, data: ByteArray, time: Long) {
        captureCallback?.invoke(scanId, data, time)
    }

    fun setTouchPointCallback(callback: ((String, ByteArray, AbstractList<Float>?) -> Unit)?) {
        this.touchPointCallback = callback
    }

    fun dispatchFrameData(scanId: String, fdata: ByteArray, list: AbstractList<Float>?) {
        touchPointCallback?.invoke(scanId, fdata, list)
    }

    fun setTouchPointCallback2(callback: ((String, String) -> Unit)?) {
        this.touchPointCallback2 = callback
    }

    fun notifyBufferFile(scanId: String, bufferFilePath: String) {
        touchPointCallback2?.invoke(scanId, bufferFilePath)
    }

    fun setTouchPointCallback3(callback: ((String, String) -> Unit)?) {
        this.touchPointCallback3 = callback
    }

    fun notifyExtraBufferFile(scanId: String, bufferFilePath: String) {
        touchPointCallback3?.invoke(scanId, bufferFilePath)
    }

    fun setWorldToScreenProvider(block: (Float3) -> Float3) {
        worldToScreenProvider = block
    }

    fun worldToScreen(world: Float3): Float3 {
        // The zero vector is returned while no conversion is installed.
        return worldToScreenProvider?.invoke(world) ?: Float3(0f, 0f, 0f)
    }

    fun setScreenToWorldProvider(block: (Float2) -> Float2) {
        screenToWorldProvider = block
    }

    fun screenToWorld(screen: Float2): Float2 {
        // The zero point is returned while no conversion is installed.
        return screenToWorldProvider?.invoke(screen) ?: Float2(0f, 0f)
    }

    fun setOnPointControlChanged(onClicked: (Int) -> Unit) {
        onPointControlChanged = onClicked
    }

    fun setOnFloorChanged(onClicked: (Int) -> Unit) {
        onFloorChanged = onClicked
    }

    fun setEnabledRenderSetting(isShow: Boolean) {
        // Sets RenderSetting.isEnabled, which is held outside this view model.
        RenderSetting.isEnabled = isShow
    }

    fun logDeleteCloseUp(index: Int) {
        RsLog.debug("deleteCloseUp $index")
        // Deletes from the current closeup object without requesting a redraw, unlike
        // addDeviceCloseupPoint.
        _deviceCloseupDisplayData.value?.deletePoint(index)
    }

    fun deletePointControl(index: Int) {
        RsLog.debug("deletePointControl $index")
        // Deletes from the current point control object without requesting a redraw.
        panoLocationDisplayData.value?.deletePoint(index)
    }

    fun logClearCloseUp() {
        RsLog.debug("clearCloseUp")
        _deviceCloseupDisplayData.value?.clearPoints()
    }

    fun logClearPointControl() {
        RsLog.debug("clearPointControl")
        panoLocationDisplayData.value?.clearPoints()
    }

    /**
     * Every render request passes through here, so displayDimension follows the last request that
     * carries a dimension and stays unchanged for requests without one.
     */
    fun notifyRequest(request: RenderRequest) {
        logMessageFourth("renderRequest $request")
        request.displayDimension?.let { displayDimension = it }
        _renderRequest.postValue(request)
    }

    fun setGroupAlign(groupToAlign: Set<String>, groupBeAlign: Set<String>, groupCanRegister: Set<String>?) {
        // Sends only the three scan id sets; the other request fields keep their defaults.
        notifyRequest(
            RenderRequest(
                groupAlignParam = GroupAlignParam(groupToAlign, groupBeAlign, groupCanRegister)
            )
        )
    }

    fun setRenderBlend(enable: Boolean) {
        // isFreedomMoving mirrors the flag, and the blend count is 3 when enabled and 2 when
        // disabled, matching getBlendCount's default.
        _isFreedomMoving.postValue(enable)
        if (enable) {
            notifyRequest(RenderRequest(blendCount = 3))
        } else {
            notifyRequest(RenderRequest(blendCount = 2))
        }
    }

    /**
     * The full Y range (height) of the point clouds: the one set by setPcYRange, else the
     * project's point cloud heights, else floorRange.
     */
    fun getYRange(): Pair<Float, Float> {
        // Returned as (min, max), the reverse order of heightRange.
        return pcYRange.value ?: Pair(
            projectModel?.minPointCloudH ?: floorRange.first,
            projectModel?.maxPointCloudH ?: floorRange.second
        )
    }

    /**
     * Sets the preview Y range and clips the point clouds to it.
     */
    fun setYRange(range: Pair<Float, Float>) {
        _previewRange.setValue(range)
        // Unlike changeFloor, the clip band comes straight from the given range, and currentFloor
        // stays as it was.
        _floorClipData.postValue(Triple(1, range.first, range.second))
    }

    fun runAfterRender(block: () -> Unit) {
        // Holds one block only: each call replaces the previous one.
        afterRenderCallback = block
    }

    /**
     * A copy, so callers may change it.
     */
    fun getLastWorldPoint(): Float3? {
        return lastWorldPoint?.copy()
    }

    fun setBackFloatVisible(visible: Boolean) {
        _backFloatVisible.postValue(visible)
    }

    /**
     * Back to plain display: no selected scan, DISPLAY mode.
     */
    fun resetRender() {
        clearSelectedPoint()
        setOperateMode(OperateMode.DISPLAY)
    }

    /**
     * Shows the markers of every cloud again after a selection that hid the others.
     */
    fun restoreDisplay() {
        notifyRequest(RenderRequest(hidePlyIndexExceptSelected = false))
    }

    /**
     * 1 while a floor (group) alignment is running, else 2 (FloorAlignVModel's default).
     */
    fun getAlignMode(): Int {
        return if (isInGroupAlign) 1 else 2
    }

    fun setProjectDirPath(path: String) {
        projectDirPath = path
    }

    /**
     * 自动跟随定位
     */
    val autoFlowLocation by lazy { RsMutableLiveData<Boolean>() }

    /**
     * Delay after a touch ends before the camera returns to the followed location.
     */
    fun autoFlowDelay(): Long {
        return AUTO_FLOW_DELAY
    }

    private val _localFilter by lazy { RsMutableLiveData<Pair<Boolean, Float>>() }

    /**
     * Read-only view over private live data that this class never posts to.
     */
    fun localFilterLiveData(): RsLiveData<Pair<Boolean, Float>> = _localFilter

    private val _scale by lazy { RsMutableLiveData<Float>() }

    fun scaleLiveData(): RsLiveData<Float> = _scale

    private val _selectObject by lazy { RsMutableLiveData<String>() }

    fun selectObjectLiveData(): RsLiveData<String> = _selectObject

    private val _pointEditValue by lazy { RsMutableLiveData<Pair<Float, Int>>() }

    /**
     * Posts the edit value of the current point object with its type.
     */
    fun updatePointEdit(value: Float, type: Int) {
        // Posted as (value, type) without reading any point object.
        _pointEditValue.postValue(Pair(value, type))
    }

    private var float4Reader: ((FloatBuffer, Int) -> List<Float4>)? = null
    private var groupIdProvider: (() -> String)? = null
    private var pointCloudEditorProvider: (() -> PointCloudEditorView?)? = null
    private var featureViewProvider: (() -> FeatureView?)? = null
    private var featureViewModelProvider: (() -> FeatureVModel)? = null
    private var onCameraBoundsRequest: (() -> Unit)? = null
    private var viewFinder: ((Int) -> View?)? = null
    private var onSampleTextChanged: ((String) -> Unit)? = null
    private var seekBarProvider: (() -> SeekBarWithoutClick?)? = null
    private var onVerticalFeatureCancel: (() -> Unit)? = null

    fun setFloat4Reader(reader: ((FloatBuffer, Int) -> List<Float4>)?) {
        this.float4Reader = reader
    }

    fun setGroupIdProvider(provider: (() -> String)?) {
        this.groupIdProvider = provider
    }

    /**
     * The editor also serves worldToScreen and screenToWorld while it is set.
     */
    fun setPointCloudEditorProvider(provider: (() -> PointCloudEditorView?)?) {
        // Replaces both coordinate conversions, including ones installed by
        // setWorldToScreenProvider or setScreenToWorldProvider.
        this.pointCloudEditorProvider = provider
        if (provider == null) {
            worldToScreenProvider = null
            screenToWorldProvider = null
        } else {
            // The provider is called on each conversion, so the editor current at that moment is
            // used, and zeros are returned while it gives null.
            worldToScreenProvider = { world -> provider()?.worldToScreen(world.x, world.y, world.z) ?: Float3(0f, 0f, 0f) }
            screenToWorldProvider = { screen -> provider()?.screenToWorldXY(screen.a, screen.b) ?: Float2(0f, 0f) }
        }
    }

    fun setFeatureViewProvider(provider: (() -> FeatureView?)?) {
        this.featureViewProvider = provider
    }

    fun setFeatureViewModelProvider(provider: (() -> FeatureVModel)?) {
        this.featureViewModelProvider = provider
    }

    fun setOnCameraBoundsRequest(block: (() -> Unit)?) {
        this.onCameraBoundsRequest = block
    }

    fun setViewFinder(finder: ((Int) -> View?)?) {
        this.viewFinder = finder
    }

    fun setOnSampleTextChanged(block: ((String) -> Unit)?) {
        this.onSampleTextChanged = block
    }

    fun setSeekBarProvider(provider: (() -> SeekBarWithoutClick?)?) {
        this.seekBarProvider = provider
    }

    fun setOnVerticalFeatureCancel(block: (() -> Unit)?) {
        this.onVerticalFeatureCancel = block
    }

    /**
     * World center of the selected feature, or null without a selection or its model.
     */
    fun selectedFeaturePosition(): Float3? {
        // Needs both the feature view and the feature view model providers; a selected id without
        // a matching model also gives null.
        val feature = featureViewProvider?.invoke()?.selectedFeature ?: return null
        return featureViewModelProvider?.invoke()?.findFeatureById(feature.id)?.getMatrixCenter()
    }

    /**
     * Point cloud height range as (max, min): the project's, else floorRange.
     */
    fun heightRange(): Pair<Float, Float> {
        // Returned as (max, min), the reverse order of getYRange.
        return Pair(
            projectModel?.maxPointCloudH ?: floorRange.second,
            projectModel?.minPointCloudH ?: floorRange.first
        )
    }

    fun moveCameraTo(position: Float3, coordinateLatLon: Float2?) {
        // Does nothing while no editor provider is set or it returns null.
        pointCloudEditorProvider?.invoke()?.moveTo(position, coordinateLatLon, true)
    }

    companion object {
        @JvmStatic
        var minFloorHeightDu: Float = -100f
        @JvmStatic
        var maxFloorHeightDu: Float = 100f
        var disablePointCloudTouchEvent: Boolean = false

        /**
         * Returned by autoFlowDelay.
         */
        private const val AUTO_FLOW_DELAY = 3000L
    }
}
