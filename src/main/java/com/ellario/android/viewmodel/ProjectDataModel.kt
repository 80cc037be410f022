/*
 * Keeps one project's in-memory model in step with the screens that observe it, for the scans,
 * floors, close-up photos, dynamic scans, device binding and render snapshots. initProject must
 * run first: it creates the ProjectDataManager that nearly every other member reads or changes
 * through projectDataManager, and it posts the model to projectModelLive. Most writes go to that
 * manager and then post a small event (scan id, floor list, floor pair, close-up result) on one of
 * the RsMutableLiveData channels, which screens observe through read-only views. The current floor
 * comes from currentFloorLive and falls back to 1, and new scans, features and dynamic entries are
 * stamped with it. Persistence happens only where saveProject is called, and the many one-line
 * members near the end forward to the members above them.
 */
package com.ellario.android.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import com.lansaren.android.Material
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.device.DeviceChangeResult
import com.lansaren.android.device.ShootDeviceInfo
import com.lansaren.android.formatOneDecimal
import com.lansaren.android.log.RsLog
import com.lansaren.android.logMessageFirst
import com.lansaren.android.logMessageThird
import com.lansaren.android.model.CheckFileResult
import com.lansaren.android.model.CheckNetCoastResult
import com.lansaren.android.model.CloseupModel
import com.lansaren.android.model.CloseupShootResult
import com.lansaren.android.model.DeviceCloseupModel
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DynamicLineModel
import com.lansaren.android.model.DynamicScanModel
import com.lansaren.android.model.FeatureModel
import com.lansaren.android.model.FloorModel
import com.lansaren.android.model.PointControlModel
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.ProjectSnapshot
import com.lansaren.android.model.RenderSnapshot
import com.lansaren.android.model.RsException
import com.lansaren.android.model.ScanModel
import com.lansaren.android.model.SectionModel
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.ModuleServer
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectDataManagerMap
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.runAsync
import com.lansaren.android.structure.lazyModuleServer
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.utils.FileUtils2
import com.lansaren.android.utils.UploadHelper
import com.lansaren.android.utils.toJson
import com.ellario.android.viewmodel.helper.GPSRecorder
import com.ellario.android.viewmodel.model.ChangeFloorTemp
import com.ellario.android.viewmodel.model.CloudGenerateResult
import com.ellario.android.viewmodel.model.FloorNameChangeData
import org.json.JSONObject
import java.io.File
import kotlin.math.abs

/**
 * 对应 [ProjectModel]，通过 [projectModelLive] 向外暴露，用于监听其中属性变化
 */
class ProjectDataModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {
    /**
     * Section stamped on new features and scans by addFeature and addScan; while it is null both
     * fall back to section 1.
     */
    var sectionModel: SectionModel? = null

    /**
     * One-shot guard for restoreSnapshot; it is never reset, so only the first restore per
     * instance of this class can post a snapshot.
     */
    private var snapshotRecovered: Boolean = false

    /**
     * Floor remembered by savePendingFloor and consumed by restorePendingFloor; the setter is
     * private so only those two methods change it.
     */
    var pendingFloor: FloorModel? = null
        private set

    /**
     * Assigned only in initProject; reading it earlier, which happens through nearly every member,
     * throws UninitializedPropertyAccessException.
     */
    lateinit var projectDataManager: ProjectDataManager
        private set

    /**
     * Created per project in initProject, so startGps and stopGps also need initProject to have
     * run.
     */
    private lateinit var gpsRecorder: GPSRecorder

    internal val moduleServer: ModuleServer by lazyModuleServer()

    /* 项目读写数据 */
    private val projectModelMutable: RsMutableLiveData<ProjectModel> by lazy { RsMutableLiveData<ProjectModel>() }
    /**
     * Filled once by initProject with the manager's model. getScanModels, getDynamicScanModels,
     * findDynamicScan, findDynamicLine and requireProjectModel read this LiveData value instead of
     * projectDataManager, so they return empty, null or throw while it is still unset.
     */
    @get:JvmName("projectModelLiveValue")
    val projectModelLive: RsLiveData<ProjectModel> by lazy { projectModelMutable }

    val deleteScanMutable: RsMutableLiveData<String> by lazy { RsMutableLiveData<String>() }
    val deleteScan: LiveData<String> by lazy { deleteScanMutable }

    private val updateScanMutable: RsMutableLiveData<Any> by lazy { RsMutableLiveData<Any>() }
    val updateScan: LiveData<Any> by lazy { updateScanMutable }

    val addScanMutable: RsMutableLiveData<String> by lazy { RsMutableLiveData<String>() }
    val addScan: LiveData<String> by lazy { addScanMutable }

    private val checkFileResultSource: RsMutableLiveData<CheckFileResult> by lazy { RsMutableLiveData<CheckFileResult>() }
    val checkFileResult: RsMutableLiveData<CheckFileResult> by lazy { checkFileResultSource }

    private val checkNetCoastResultMutable: RsMutableLiveData<CheckNetCoastResult> by lazy { RsMutableLiveData<CheckNetCoastResult>() }
    val checkNetCoastResult: RsMutableLiveData<CheckNetCoastResult> by lazy { checkNetCoastResultMutable }

    private val deviceChangeResultMutable: RsMutableLiveData<DeviceChangeResult> by lazy { RsMutableLiveData<DeviceChangeResult>() }
    val deviceChangeResult: LiveData<DeviceChangeResult> by lazy { deviceChangeResultMutable }

    private val addFloorsMutable: RsMutableLiveData<List<Int>> by lazy { RsMutableLiveData<List<Int>>() }
    val addFloors: LiveData<List<Int>> by lazy { addFloorsMutable }

    private val removeFloorsMutable: RsMutableLiveData<List<Int>> by lazy { RsMutableLiveData<List<Int>>() }
    val removeFloors: LiveData<List<Int>> by lazy { removeFloorsMutable }

    private val currentFloorMutable: RsMutableLiveData<FloorModel> by lazy { RsMutableLiveData<FloorModel>() }
    val currentFloorLive: RsLiveData<FloorModel> by lazy { currentFloorMutable }

    /**
     * Carries the moved scan together with the floor it left; changeScanFloor posts the pair and
     * then null.
     */
    private val floorChangedScanMutable: RsMutableLiveData<Pair<ScanModel, Int>?> by lazy {
        RsMutableLiveData<Pair<ScanModel, Int>?>()
    }
    val floorChangedScan: RsLiveData<Pair<ScanModel, Int>?> by lazy { floorChangedScanMutable }

    private val uploadProjectActionMutable: RsMutableLiveData<Boolean> by lazy {
        RsMutableLiveData<Boolean>()
    }
    val uploadProjectAction: RsLiveData<Boolean> by lazy { uploadProjectActionMutable }

    private val cloudPlyGenerateResultMutable: RsMutableLiveData<CloudGenerateResult> by lazy {
        RsMutableLiveData<CloudGenerateResult>()
    }
    val cloudPlyGenerateResult: RsLiveData<CloudGenerateResult> by lazy { cloudPlyGenerateResultMutable }

    /**
     * Internal handle to the writable cloud result channel, so code in this module can post
     * results that outside callers only observe.
     */
    internal val cloudPlyMutable get() = cloudPlyGenerateResultMutable

    /**
     * Fed by restoreSnapshot with the snapshot stored for a floor.
     */
    val recoverSnapshotMutable: RsMutableLiveData<ProjectSnapshot> by lazy {
        RsMutableLiveData<ProjectSnapshot>()
    }

    val floorNameChangeMutable: RsMutableLiveData<FloorNameChangeData> by lazy {
        RsMutableLiveData<FloorNameChangeData>()
    }
    @get:JvmName("floorNameChangeValue")
    val floorNameChange: RsLiveData<FloorNameChangeData> by lazy { floorNameChangeMutable }

    /* 点位联动 */
    private val showCloseupListMutable: RsMutableLiveData<Triple<Boolean, Int, String>> by lazy {
        RsMutableLiveData<Triple<Boolean, Int, String>>()
    }
    /**
     * Carries (scanFinished, floor, scanId) exactly as postShootingStatus receives them.
     */
    val showCloseupList: RsLiveData<Triple<Boolean, Int, String>> by lazy { showCloseupListMutable }

    private val closeupShootMutable: RsMutableLiveData<CloseupShootResult?> by lazy {
        RsMutableLiveData<CloseupShootResult?>()
    }
    val closeupShootFinish: RsLiveData<CloseupShootResult?> by lazy { closeupShootMutable }

    private val changeCloseupLinkMutable: RsMutableLiveData<CloseupModel> by lazy {
        RsMutableLiveData<CloseupModel>()
    }
    val changeCloseupLink: RsLiveData<CloseupModel> by lazy { changeCloseupLinkMutable }

    private val scanCloseUpUpdateMutable: RsMutableLiveData<List<String>> by lazy {
        RsMutableLiveData<List<String>>()
    }
    val scanCloseUpUpdate: RsLiveData<List<String>> by lazy { scanCloseUpUpdateMutable }

    /**
     * Gives module code access to the private close-up update channel without making it public on
     * each instance.
     */
    companion object {
        internal fun getScanCloseUpUpdateMutableOf(model: ProjectDataModel) = model.scanCloseUpUpdateMutable
    }

    /**
     * Per-scan record of where a scan was before changeScanFloor moved it, keyed by scan id;
     * revertScanFloor reads it. A later move of the same scan overwrites the entry.
     */
    val changeFloorTemp: MutableMap<String, ChangeFloorTemp> by lazy { mutableMapOf<String, ChangeFloorTemp>() }

    // region 工具类

    @get:JvmName("projectModelValue")
    val projectModel: ProjectModel
        get() = projectDataManager.projectModel

    @get:JvmName("projectIdValue")
    val projectId: String
        get() = projectDataManager.projectModel.projectId

    @get:JvmName("serverProjectIdValue")
    val serverProjectId: String
        get() = projectDataManager.projectModel.serverProjectId

    @get:JvmName("deviceTypeValue")
    val deviceType: DeviceType
        get() = projectDataManager.projectModel.deviceType

    /**
     * Stored floor height from the manager; null when the manager has none for that floor.
     */
    fun getFloorHeight(floor: Int): Float? {
        return projectDataManager.getFloorHeight(floor)
    }

    /**
     * Same as getFloorHeight for currentFloor(), which is 1 when no floor has been posted yet.
     */
    fun getCurrentFloorHeight(): Float? {
        return projectDataManager.getFloorHeight(currentFloor())
    }

    // endregion

    // region 初始化

    /**
     * 需要先调用这个初始化
     */
    fun initProject(projectModel: ProjectModel) {
        // Must come before every other use of the instance; the manager is also registered under
        // the project id so other code can look it up by that id.
        projectDataManager = ProjectDataManager(projectModel)
        ProjectDataManagerMap.putDataManager(projectModel.projectId, projectDataManager)

        gpsRecorder = GPSRecorder(projectModel.projectId)
        // Posted rather than set, so projectModelLive.value can still be null for a short while
        // after this returns.
        projectModelMutable.postValue(projectDataManager.projectModel)
        // Runs after the manager exists because it reads the manager's floors and calls
        // selectFloor on it.
        selectDefaultFloor()
    }

    /**
     * Logs the project id and device type and saves the enter time; exitProject mirrors it with
     * the exit time.
     */
    fun enterProject() {
        RsLog.logAndWs("进入项目 $projectId $deviceType")
        projectDataManager.saveEnterTime()
    }

    fun exitProject() {
        RsLog.logAndWs("退出项目 $projectId $deviceType")
        projectDataManager.saveExitTime()
    }

    // endregion

    // region 响应事件流程处理

    fun startGps(context: Context) {
        gpsRecorder.startRecord(context)
    }

    fun startGpsRecording(scanId: String, first: Boolean = false) {
        gpsRecorder.beginRecording()
    }

    /**
     * Hands the scan id and the exit flag to the recorder, which decides how to close the
     * recording.
     */
    fun stopGps(scanId: String, exitProject: Boolean) {
        gpsRecorder.stopRecord(scanId, exitProject)
    }

    /**
     * Posts the three arguments as one Triple on showCloseupList.
     */
    fun postShootingStatus(
        scanFinished: Boolean,
        floor: Int,
        scanId: String,
    ) {
        showCloseupListMutable.postValue(Triple(scanFinished, floor, scanId))
    }

    /**
     * Uses the first floor marked selected in the manager; with none marked, floor 1 is chosen.
     * changeFloorTo skips the change when that floor is already current.
     */
    fun selectDefaultFloor() {
        val selectedFloorIndex = projectDataManager.getFloors().find { it.selected }?.floor
        if (selectedFloorIndex == null) {
            changeFloorTo(1)
        } else {
            changeFloorTo(selectedFloorIndex)
        }
    }

    fun bindReferredScan(scanId: String, referredScanId: String) {
        projectDataManager.updateScanReferredId(scanId, referredScanId)
    }

    fun renameScan(originName: String, name: String) {
        projectDataManager.renamePointControl(originName, name)
    }

    /**
     * Does nothing for an unknown scan or when the scan is already on aimFloor. Otherwise it first
     * records the scan's floor, section, referred id and a copy of its matrix, then moves it.
     */
    fun changeScanFloor(scanId: String, aimFloor: Int) {
        val scanModel = projectDataManager.findScanById(scanId) ?: return
        if (scanModel.floorIndex == aimFloor) return
        // The matrix is cloned so later edits to the scan's own array don't alter the saved copy.
        changeFloorTemp[scanModel.scanId] = ChangeFloorTemp().apply {
            this.scanId = scanModel.scanId
            referredId = scanModel.referredScanId
            originFloor = scanModel.floorIndex
            originSection = scanModel.sectionIndex
            matrix = scanModel.matrixArray.clone()
        }

        val originFloor = scanModel.floorIndex
        RsLog.logDefault("changeFloor scanId = ${scanModel.scanId} originFloor = $originFloor aimFloor = $aimFloor")
        // 转换楼层
        projectDataManager.moveScanToFloor(scanModel.scanId, aimFloor)

        // The floor is captured before the move because scanModel.floorIndex may reflect aimFloor
        // once moveScanToFloor returns.
        floorChangedScanMutable.postValue(Pair(scanModel, originFloor))
        floorChangedScanMutable.postValue(null)
    }

    /**
     * Only the floor is restored here; the recorded section and matrix aren't applied, and the
     * entry stays in changeFloorTemp. Unknown scan ids are ignored.
     */
    fun revertScanFloor(scanId: String) {
        val temp = changeFloorTemp[scanId] ?: return
        projectDataManager.moveScanToFloor(temp.scanId, temp.originFloor)
    }

    fun moveScanToFloor(scanId: String, floor: Int) {
        projectDataManager.moveScanToFloor(scanId, floor)
    }

    /**
     * 重命名项目
     */
    fun renameProject(name: String) {
        projectDataManager.renameProject(name)
    }

    // 保存项目绑定的实体编码
    fun saveEntityCode(id: String) {
        projectDataManager.saveEntityCode(id)
    }

    fun requestUpdate() {
        updateScanMutable.value = true
    }

    // endregion

    // region 项目管理

    fun computeFloorDistance(floor1: Int, floor2: Int): Int {
        // Counts floors between two numbers while skipping floor 0 when the signs differ. Floors 3
        // and 1 give abs(2) = 2; floors 2 and -1 give abs(3) - 1 = 2; floors -1 and 1 give abs(-2)
        // - 1 = 1. A zero on either side falls to the last branch.
        var distance = if (floor1 > 0 && floor2 > 0) {
            abs(floor1 - floor2)
        } else if (floor1 < 0 && floor2 < 0) {
            abs(floor1 - floor2)
        } else if (floor1 > 0 && floor2 < 0) {
            abs(floor1 - floor2) - 1
        } else if (floor1 < 0 && floor2 > 0) {
            abs(floor1 - floor2) - 1
        } else {
            abs(floor1 - floor2)
        }
        // Sign rule: the result is negative or zero when floor1 <= floor2, so (1, 3) returns -2
        // and (3, 1) returns 2, and equal floors return 0.
        distance = if (floor1 <= floor2) {
            -distance
        } else {
            distance
        }
        logMessageThird("楼层du $distance")
        return distance
    }

    /**
     * Adds the floors to the manager and then posts just their floor numbers; nothing is saved
     * here.
     */
    fun setFloors(floors: List<FloorModel>) {
        projectDataManager.addFloors(floors)
        addFloorsMutable.postValue(floors.map { it.floor })
    }

    /**
     * Deletes in the manager before posting, so observers reading the manager already see the
     * floors gone.
     */
    fun removeFloors(floors: List<Int>) {
        projectDataManager.deleteFloors(floors)
        removeFloorsMutable.postValue(floors)
    }

    fun setFloorMode(type: Int) {
        projectDataManager.updateProjectStatus(type)
    }

    /**
     * With no scans on the floor this returns an estimate: floor 3 gives (3 - 1) * -2.9 = -5.8 and
     * floor -1 gives -1 * -2.9 = 2.9. Otherwise it returns the highest scan height from
     * getMinHeight, so the empty check also keeps getMinHeight from throwing.
     */
    fun computeFloorHeight(floor: Int): Float {
        if (getScansOnFloor(floor).isEmpty()) {
            // 楼层没有点位时按每层 2.9m 估算
            return (if (floor > 0) floor - 1 else floor) * -2.9f
        }
        return getMinHeight(floor)
    }

    /**
     * Picks, in order, the stored floorHeight, then element 13 of the first scan on the floor,
     * then an estimate of 3 per floor from computeFloorDistance.
     */
    fun computeFloorHeightFromScans(floor: Int): Float {
        // This throws if the floor is not in projectDataManager.getFloors().
        val floorModel = projectDataManager.getFloors().find { it.floor == floor }!!
        val floorHeight = floorModel.floorHeight
        if (floorHeight == null) {
            logMessageFirst("getFloorHeight 之前没有存储楼层高度，就以当前楼层第一个点高度作为楼层高度")
            val firstScan = getScansOnFloor(floor).firstOrNull()
            if (firstScan == null) {
                logMessageFirst("getFloorHeight 当前楼层没有点，按照3m规则计算")
                // Floor 3: computeFloorDistance(3, 1) = 2, result -6.0. Floor -1:
                // computeFloorDistance(-1, 1) = -1, result 3.0. Floor 1 gives 0.
                return -computeFloorDistance(floorModel.floor, 1) * 3.0f
            }
            // Element 13 of the scan matrix is the value this code treats as height, here and in
            // getMinHeight and addScan.
            val height = firstScan.matrixArray[13]
            // Caches the height on the floor model in memory only; no saveProject runs here, so it
            // persists only when some later save writes the model.
            floorModel.floorHeight = height
            return height
        }
        return floorHeight.toFloat()
    }

    /**
     * 楼层内点位的最高高度，楼层没有点位时抛出 [NoSuchElementException]
     */
    fun getMinHeight(floor: Int): Float {
        // Negating the minimum of the negated heights gives the maximum: heights 0.5 and 1.2 map
        // to -0.5 and -1.2, whose minimum -1.2 negates to 1.2.
        return -getScansOnFloor(floor).minOf { -it.matrixArray[13] }
    }

    /**
     * Unknown floors are silently ignored. The height always changes in memory, while n decides
     * whether the project is saved right away.
     */
    fun setFloorHeight(floor: Int, height: Float, n: Boolean) {
        logMessageFirst("设置楼层高度 $floor $height")
        projectDataManager.getFloors().find { it.floor == floor }
            ?.apply {
                floorHeight = height
                if (n) saveProject("更新楼层高度")
            }
    }

    /**
     * Overwrites any section the caller set with the current section, or 1 when sectionModel is
     * null.
     */
    fun addFeature(featureModel: FeatureModel) {
        featureModel.sectionIndex = this@ProjectDataModel.sectionModel?.section ?: 1
        projectDataManager.addFeature(featureModel)
    }

    fun updateFeature(featureModel: FeatureModel) {
        projectDataManager.updateFeature(featureModel)
    }

    fun removeFeature(featureId: String) {
        projectDataManager.deleteFeature(featureId)
    }

    fun addPointControl(pointControlModel: PointControlModel) {
        projectDataManager.addPointControl(pointControlModel)
    }

    fun setDeviceInfo(shootDeviceInfo: ShootDeviceInfo) {
        projectDataManager.bindDevice(shootDeviceInfo)
    }

    /**
     * Saves the manager's model through the static ProjectDataManager.saveProject; who is a label
     * passed along with it.
     */
    fun saveProject(who: String) {
        ProjectDataManager.saveProject(who, projectDataManager.projectModel)
    }

    /**
     * Reads the LiveData value, not the manager, so it throws NullPointerException until
     * initProject's posted value has been applied.
     */
    fun requireProjectModel(): ProjectModel = projectModelLive.value!!

    /**
     * Null when ProjectFileManager has no directory for this project; otherwise its absolute path.
     */
    fun getProjectDirPath(): String? {
        val file = ProjectFileManager.getProjectDir(projectId) ?: return null
        return file.absolutePath
    }

    fun notifyCloseupLinkChanged(closeupModel: CloseupModel) {
        changeCloseupLinkMutable.postValue(closeupModel)
    }

    /**
     * Builds the scan on the current floor and section, takes a score from the scan's info file
     * when one exists, can replace the height with the floor height, and then adds it through the
     * manager.
     */
    fun addScan(scanId: String, matrix: FloatArray, panoAndDepthFromServer: Boolean, changeFloorHeight: Boolean) {
        val scanModel = ScanModel().apply {
            this.scanId = scanId
            floorIndex = currentFloor()
            sectionIndex = sectionModel?.section ?: 1
            this.isPanoAndDepthFromServer = panoAndDepthFromServer
        }
        // Any failure to read or parse the info file only prints a stack trace and leaves score at
        // the ScanModel default.
        ProjectFileManager.getExistingInfoFile(projectId, scanId)?.let {
            try {
                val jsos = JSONObject(it.readText())
                RsLog.logDefault("getInfoJsonFile infoJsos=$jsos")
                // Scores of 1.0 or less count as fractions and are scaled: 0.87 becomes 87.0,
                // while 92.0 stays 92.0.
                scanModel.score = jsos.getDouble("pano_score").let { score -> if (score <= 1.0) score * 100.0 else score }.toFloat()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Writes into the caller's matrix array before updateMatrix, so the caller's array also
        // ends up holding the floor height at element 13.
        if (changeFloorHeight) {
            val origin = matrix[13]
            // Because computeFloorHeightFromScans falls back to the first scan already on the
            // floor, the first scan added to an empty floor with no stored height gets the
            // 3-per-floor estimate.
            val aimH = computeFloorHeightFromScans(currentFloor())
            RsLog.logDefault("addScan 改变高度 origin = $origin aimH = $aimH")
            matrix[13] = aimH
        }

        scanModel.updateMatrix(matrix)
        val result = projectDataManager.addScan(scanModel)
        // addScan is posted only when the manager returns null; with any other result nothing is
        // posted.
        if (result == null) addScanMutable.postValue(scanId)
    }

    fun isFromNewProject2(): Boolean = projectModel.isFromNewProject

    fun is16kShoot(): Boolean = projectModel.is16kShoot == 1

    /**
     * Only PAN projects store the flag and save; for other device types the call does nothing.
     */
    fun setShoot16k(is16k: Boolean) {
        if (deviceType == DeviceType.PAN) {
            RsLog.logCapture("set16kShoot $is16k")
            projectModel.is16kShoot = if (is16k) 1 else 0
            saveProject("设置项目16k信息")
        }
    }

    /**
     * The name changes only if the floor exists, but the save and the posted FloorNameChangeData
     * happen either way.
     */
    fun renameFloor(floor: Int, floorName: String) {
        projectDataManager.getFloors().find { it.floor == floor }?.floorName = floorName
        saveProject("楼层重命名")
        floorNameChangeMutable.postValue(FloorNameChangeData(floor, floorName))
    }

    /**
     * Builds a map of error code to scan ids or floor numbers and posts it as CheckFileResult;
     * LinkedHashMap keeps -10010 before -10011 when both are present.
     */
    fun checkProjectFile(deviceType: DeviceType) {
        val result = LinkedHashMap<Int, MutableList<String>>()
        // -10010: 本地缺少 tar 文件的点位
        if (deviceType == DeviceType.GALOIS) {
            // Only GALOIS projects get a -10010 entry, and it can stay an empty list when every
            // scan's tar file exists.
            result[-10010] = ArrayList()
            for (scanModel in projectDataManager.projectModel.scanModels) {
                if (!ProjectDataManager.isTarExist(
                        projectDataManager.projectModel.serverProjectId,
                        projectDataManager.projectModel.projectId,
                        scanModel.scanId,
                        deviceType
                    )
                ) {
                    result[-10010]?.add(scanModel.scanId)
                }
            }
        }
        // -10011: 夹在有点位楼层之间的空楼层
        result[-10011] = ArrayList()
        // The manager's floors are copied before sorting so its own list order is untouched;
        // sorted from highest floor to lowest.
        val floors = ArrayList<FloorModel>()
        floors.addAll(projectDataManager.getFloors())
        floors.sortByDescending { it.floor }
        // When no floor has scans, both indices are -1 and the range check below never matches.
        val firstIndex = floors.indexOfFirst { it.scanSize > 0 }
        val lastIndex = floors.indexOfLast { it.scanSize > 0 }
        // Example: floors 3 (two scans), 2 (none), 1 (four) sort to [3, 2, 1] with firstIndex 0
        // and lastIndex 2, so floor 2 is reported as "2". Empty floors above the top scan floor or
        // below the bottom one aren't reported.
        floors.forEachIndexed { index, floorModel ->
            if (index >= firstIndex && index <= lastIndex && floorModel.scanSize <= 0) {
                if (floors.size == 1) {
                    result[-10011]?.add(floorModel.floor.toString())
                } else if (index > 0 && index < floors.size - 1) {
                    result[-10011]?.add(floorModel.floor.toString())
                }
            }
        }
        checkFileResultSource.postValue(CheckFileResult(result))
    }

    /**
     * Adds up bytes not yet uploaded for ordinary scans and for dynamic scan product files, then
     * formats the total with formatSize.
     */
    fun computeUploadSize(): String {
        val key = UploadHelper.buildProjectKey(serverProjectId)
        val uploadResult = ProjectDataManager.getUploadedScans(key)

        // A scan counts as uploaded when any scansInfo entry contains its id as a substring; with
        // no upload record every scan is counted.
        val totalSize = getScanModels().fold(0L) { acc, scanModel ->
            val uploaded = uploadResult?.scansInfo?.any { it.contains(scanModel.scanId) } == true
            // GALOIS and OSCCAMERA projects count the whole scan directory; other types count only
            // the high-resolution panorama directory. A missing directory adds 0.
            val newSize = if (uploaded) {
                0L
            } else if (deviceType == DeviceType.GALOIS || deviceType == DeviceType.OSCCAMERA) {
                ProjectFileManager.getScanDir(projectId, scanModel.scanId)?.let {
                    FileUtils2.getDirectorySize(it)
                } ?: 0L
            } else {
                ProjectFileManager.getPanoramasHigDir(projectId, scanModel.scanId)?.let {
                    FileUtils2.getDirectorySize(it)
                } ?: 0L
            }
            acc + newSize
        }

        // Dynamic scans are checked file by file, so a partly uploaded scan contributes only its
        // remaining files.
        val dynamicTotalSize = getDynamicScanModels().fold(0L) { acc, dynamicScanModel ->
            val productFilesDir = ProjectFileManager.getProductFilesDir(
                projectModelLive.value?.projectId ?: "",
                dynamicScanModel.scanId
            )
            // Missing or empty product directories add nothing and are logged.
            if (productFilesDir == null || !productFilesDir.exists() || productFilesDir.listFiles()?.isEmpty() == true) {
                RsLog.logUpload("productFilesDir is not exist, scanId=${dynamicScanModel.scanId}, productFilesDir=${productFilesDir}")
                acc
            }
            else {
                val files = productFilesDir.listFiles() ?: return@fold acc
                // The inner fold starts from the outer total, so each file size is added straight
                // onto the running sum.
                files.fold(acc) { acc2, firstFile ->
                    val hasUpload = ProjectDataManager.getPoincareDeviceFileIsUploaded(
                        projectModelLive.value?.projectId ?: "",
                        dynamicScanModel.scanId,
                        firstFile.name
                    )
                    val newSize = if (hasUpload) {
                        0L
                    } else {
                        firstFile.length()
                    }
                    acc2 + newSize
                }
            }
        }

        return formatSize(totalSize + dynamicTotalSize)
    }

    fun computeProjectFileSize() {
        val dir = ProjectFileManager.getProjectFilesDir(projectDataManager.projectModel.projectId) ?: return
        val size = FileUtils2.getDirectorySize(dir)
        // Example: 52428800 bytes divided by 104857600 gives 0.5. The posted result pairs this
        // number with the formatted size of the same directory.
        val mSize = (size.toFloat() / 104857600).formatOneDecimal()
        val projectFileSize = FileUtils2.formatSize(size)
        checkNetCoastResultMutable.postValue(CheckNetCoastResult(mSize.toString(), projectFileSize))
    }

    /**
     * Whole units only, truncated: 1.5 GiB prints "1GB", and anything under 1 MiB prints "0MB".
     */
    fun formatSize(size: Long): String {
        val oneKb = 1024.0
        val oneMb = oneKb * oneKb
        val oneGB = oneMb * oneKb
        val isGte1Gb = size >= oneGB
        return if (isGte1Gb) {
            val value = size / oneGB
            "${(value.toLong())}GB"
        } else {
            val value = size / oneMb
            "${(value.toLong())}MB"
        }
    }

    /**
     * Changes the flags on the in-memory scans only; nothing is saved here, and ids not in the
     * project are ignored.
     */
    fun updateManualAlignFlags(scanIds: Set<String>, isManualAlign: Boolean) {
        RsLog.logDefault("updateScansManualAlignFlag ids = ${scanIds.joinToString { it }} isManualAlign = $isManualAlign")
        projectModel.scanModels.forEach {
            if (scanIds.contains(it.scanId)) {
                it.isManualAligned = if (isManualAlign) 1 else 0
            }
        }
    }

    // endregion

    // region Device Closeup

    fun getCloseupShootResultModel(): CloseupModel? = closeupShootMutable.value?.closeupModel

    fun addDeviceCloseup(deviceCloseupModel: DeviceCloseupModel) {
        projectDataManager.addDeviceCloseupPoint(deviceCloseupModel)
    }

    /**
     * Removes any close-up with the same url first and returns whatever addDeviceCloseupPoint
     * reports.
     */
    fun replaceDeviceCloseup(handleDeviceCloseupModel: DeviceCloseupModel): Boolean {
        projectDataManager.deleteDeviceCloseup(handleDeviceCloseupModel.url)
        return projectDataManager.addDeviceCloseupPoint(handleDeviceCloseupModel)
    }

    fun findFileForScan(scanId: String): File? {
        return null
    }

    /**
     * First floor whose name matches; -1 when none does.
     */
    fun getFloorIndexByName(name: String): Int = getFloors().find { it.floorName == name }?.floor ?: -1

    /**
     * Returns the scan whose close-up group lists a point with this name; an empty name returns
     * null without searching.
     */
    fun findCloseupScan(fileName: String): ScanModel? {
        if (fileName.isEmpty()) return null
        var scanModel: ScanModel? = null
        // Every group is visited, so when several groups hold the name the last one wins; a group
        // whose scan no longer exists gives null.
        projectDataManager.projectModel.bindCloseupPoints.forEach { pointMedias ->
            if (pointMedias.closeupPoints.any { it.name == fileName }) {
                scanModel = getScanById(pointMedias.scanId)
            }
        }
        return scanModel
    }

    fun indexOfUrl(url: String): Int = projectDataManager.indexOfDeviceCloseup(url)

    fun findCloseupByResource(resourceName: String): CloseupModel? = projectDataManager.findCloseupByName(resourceName)

    /**
     * Removes the local close-up and its binding to this scan, then posts the scan id so views of
     * that scan refresh.
     */
    fun removeLocalCloseupAndUnbind(scanId: String, name: String) {
        projectDataManager.removeLocalCloseupById(name)
        projectDataManager.unbindCloseupByName(scanId, name)

        postWrapped {
            scanCloseUpUpdateMutable.postValue(listOf(scanId))
        }
    }

    fun notifyCloseupShootResult(result: CloseupShootResult?) {
        closeupShootMutable.postValue(result)
    }

    /**
     * The file and local record are removed only when delFile is exactly true; null and false just
     * clear the pending result, which is posted as null in every case.
     */
    fun discardCloseupShoot(delFile: Boolean? = false) {
        val closeupShootResult = closeupShootMutable.value
        if (closeupShootResult != null && delFile == true) {
            val closeup = closeupShootResult.closeupModel
            val sourcePath = Material.getSourcePath(projectDataManager.projectModel.projectId, closeup.name)
            val file = File(sourcePath)
            if (file.exists()) {
                file.delete()
            }

            projectDataManager.removeLocalCloseup(closeup)
        }

        closeupShootMutable.postValue(null)
    }

    fun addCloseup(closeupModel: CloseupModel) {
        projectDataManager.addLocalCloseup(closeupModel)
    }

    /**
     * Three outcomes: an empty name list returns without calling callBack; a project with no
     * server id calls callBack(false, nameList) at once; otherwise DownloadCloseupFileAction runs
     * through runAsync with the callback.
     */
    fun downloadCloseupFiles(
        projectId: String,
        nameList: List<String>,
        callBack: (Boolean, List<String>) -> Unit,
    ) {
        if (nameList.isEmpty()) {
            RsLog.logDefault("下载特写照片列表为空")
            return
        }

        val serverProjectId = projectDataManager.projectModel.serverProjectId
        if (serverProjectId.isEmpty()) {
            callBack(false, nameList)
            return
        }
        runAsync(DownloadCloseupFileAction(serverProjectId, nameList, callBack, projectId))
    }

    fun getScanIds(): List<String> = projectDataManager.getAllHandleCloseupKeys()

    /**
     * Moves a close-up to a new scan: any earlier binding found by name is removed first, then the
     * new one is made, and both scans are announced.
     */
    fun bindCloseupToPoint(scanModel: ScanModel, closeupModel: CloseupModel) {
        // Find the scan that this closeup has bound
        val alreadyBindScanId: String? = projectModel.bindCloseupPoints.find { points ->
            points.closeupPoints.any { closeupItem -> closeupItem.name == closeupModel.name }
        }?.scanId

        alreadyBindScanId?.let {
            projectDataManager.unbindCloseupByName(it, closeupModel.name)
            RsLog.logDefault("closeup bind Points alreadyBindScanId: ${projectModel.bindCloseupPoints.toJson()}")
        }

        projectDataManager.bindCloseupToScan(scanModel, closeupModel)

        // Update all scans that bind or unbind closeup image
        postWrapped {
            // When there was no earlier binding the second element is "", so observers receive two
            // ids in every case.
            scanCloseUpUpdateMutable.postValue(listOf(scanModel.scanId, alreadyBindScanId ?: ""))
        }
    }

    /**
     * Null or empty ids are ignored. Only the last binding group for the scan decides which local
     * close-ups are removed, while unbindCloseupsByScan then clears the bindings for that scan id.
     */
    fun unbindPointAllCloseup(scanId: String?) {
        if (scanId.isNullOrEmpty()) return
        val pointMedias = projectDataManager.projectModel.bindCloseupPoints.lastOrNull { it.scanId == scanId }
        val allCloseupBindToPoint = pointMedias?.closeupPoints?.toList()
        projectDataManager.removeLocalCloseups(allCloseupBindToPoint)
        projectDataManager.unbindCloseupsByScan(scanId)

        postWrapped {
            scanCloseUpUpdateMutable.postValue(listOf(scanId))
        }
    }

    /**
     * Posts the deleted id even when no such scan was found; the floor cleanup below runs only for
     * a scan that existed.
     */
    fun removeScan(scanId: String) {
        val scanModel = getScanModels().find { it.scanId == scanId }
        // Taken before deletion, since the scan is gone from the manager afterwards.
        val floorIndex = scanModel?.floorIndex
        projectDataManager.deleteScan(scanId)
        deleteScanMutable.value = scanId
        if (floorIndex == null) return
        val scansOnFloor = projectDataManager.getScansOnFloor(floorIndex)
        // Once the floor has no scans its stored height is cleared and saved, so
        // computeFloorHeightFromScans will take its height from the next scan or the 3-per-floor
        // estimate.
        if (scansOnFloor.isEmpty()) {
            projectDataManager.getFloors().find { it.floor == floorIndex }?.apply {
                this.floorHeight = null
            }?.also {
                logMessageFirst("楼层点位为null，设置楼层高度为null")
                saveProject("设置楼层高度为null")
            }
        }
    }

    /**
     * Returns the manager's referred scan id for this scan.
     */
    fun getScanFilePath(scanId: String): String = projectDataManager.getReferredScanId(scanId)

    // endregion

    // region ini 操作

    fun getFloorIndexText(scanId: String): String {
        return getScanById(scanId)?.floorIndex?.toString() ?: ""
    }

    // endregion

    // region Snapshot

    /**
     * 注意：避免重复恢复快照
     */
    fun restoreSnapshot(floor: Int) {
        // The flag is set before the lookup, so a call for a floor with no snapshot still uses up
        // the single restore.
        if (snapshotRecovered) return
        snapshotRecovered = true
        getSnapshot(floor)?.let { recoverSnapshotMutable.postValue(it) }
    }

    /**
     * Snapshots are keyed by the floor number as text, so floor -1 looks up "-1".
     */
    fun getSnapshot(floor: Int): ProjectSnapshot? {
        return projectModel.snapshots[floor.toString()]
    }

    // 本次拍摄中是否保存过渲染快照
    private val saveSnapshotMutable: RsMutableLiveData<Boolean> by lazy(SaveSnapshotFactory)
    val saveSnapshot: RsLiveData<Boolean> by lazy { saveSnapshotMutable }

    /**
     * Saves through the manager and marks saveSnapshot true.
     */
    fun saveRenderSnapshot(renderSnapshot: RenderSnapshot) {
        projectDataManager.saveRenderSnapshot(renderSnapshot)
        saveSnapshotMutable.postValue(true)
    }

    // endregion

    // region PcPreview

    fun setPcPreviewY(top: Float, bottom: Float) {
        projectDataManager.savePointCloudHeight(top, bottom)
    }

    /**
     * Falls back to 1 while no floor has been posted, which is also the floor that new scans and
     * dynamic entries get.
     */
    fun currentFloor(): Int = currentFloorLive.value?.floor ?: 1

    /**
     * 如果当前不是选中的楼层，转跳选择楼层
     */
    fun changeFloorTo(floor: Int, always: Boolean = false) {
        // The same-floor check reads the current LiveData value, which a pending postValue may not
        // have updated yet; pass always = true to reselect and repost anyway.
        if (!always && currentFloorMutable.value?.floor == floor) {
            RsLog.logDefault("changeFloorTo: same floor")
            return
        }
        projectDataManager.selectFloor(floor)
        currentFloorMutable.postValue(FloorModel.of(floor))
    }

    fun notifyCurrentFloor() {
        currentFloorMutable.postValue(FloorModel.of(currentFloor()))
    }

    fun getSections(): List<SectionModel> = projectDataManager.getSections()

    /**
     * The first saved floor is kept until restorePendingFloor runs, so repeated saves don't
     * overwrite it.
     */
    fun savePendingFloor() {
        if (pendingFloor != null) return
        pendingFloor = currentFloorLive.value
    }

    /**
     * Does nothing when nothing was saved; otherwise switches back to the saved floor and clears
     * it.
     */
    fun restorePendingFloor() {
        val floorModel = pendingFloor ?: return
        changeFloorTo(floorModel.floor)
        pendingFloor = null
    }

    fun hasPcPreview(): Boolean = projectModel.pcPreviewTopY != null && projectModel.pcPreviewBottomY != null

    // endregion

    // region device

    fun getShootDeviceInfo(): ShootDeviceInfo? = projectDataManager.getDeviceInfo()

    fun setDeviceName(deviceName: String) {
        projectDataManager.setPoincareDeviceName(deviceName)
    }

    fun saveScanDeviceName(scanId: String, deviceName: String) {
        val saveScanDeviceWhenShoot = CaptureGlobal.isAllFinished
        RsLog.logDefault("saveScanDevice $scanId $deviceName saveScanDeviceWhenShoot = $saveScanDeviceWhenShoot")
        if (saveScanDeviceWhenShoot) projectDataManager.saveScanDeviceName(scanId, deviceName)
    }

    /**
     * Always records the device as the last connected one. It binds the device when none is bound
     * or the bound one has a blank id, and returns true only in those cases; null input returns
     * false and posts nothing.
     */
    fun updateDeviceInfo(deviceInfo: ShootDeviceInfo?): Boolean {
        if (deviceInfo == null) return false
        var isInit = false
        projectDataManager.updateLastConnectDevice(deviceInfo)
        // After this bind, currentDeviceInfo below is the new device, so the posted change flag is
        // false.
        if (getShootDeviceInfo() == null) {
            setDeviceInfo(deviceInfo)
            isInit = true
        }
        // Captured before the blank-id rebind, so in that case the comparison below uses the old
        // blank id and reports a change whenever the new id isn't blank.
        val currentDeviceInfo = getShootDeviceInfo()!!
        if (currentDeviceInfo.deviceId.isBlank()) {
            setDeviceInfo(deviceInfo)
            isInit = true
        }
        // Posts the comparison with the bound device as it stands after any rebind and with the
        // incoming device.
        val deviceChangeResult = DeviceChangeResult(
            currentDeviceInfo.deviceId != deviceInfo.deviceId,
            getShootDeviceInfo(),
            deviceInfo
        )
        deviceChangeResultMutable.value = deviceChangeResult
        return isInit
    }

    // endregion

    fun getFloors(): List<FloorModel> = projectDataManager.getFloors()

    fun getFloorNameMap(): Map<Int, String> = getFloors().associate { it.floor to it.floorName }

    /**
     * Null both when no floor is current and when the current floor is FLOOR_ALL.
     */
    fun getFloorNumber(): Int? {
        val cf = currentFloorLive.value
        return if (cf?.floor == FloorModel.FLOOR_ALL) null else cf?.floor
    }

    fun getFloorName(floor: Int): String {
        return getFloors().find { it.floor == floor }?.floorName ?: ""
    }

    /**
     * A null range is logged and ignored; otherwise first becomes the top, second the bottom, and
     * the project is saved.
     */
    fun setPcPreviewRange(value: Pair<Float, Float>?) {
        RsLog.logDefault("保存点云预览范围 value = $value")
        value ?: return
        projectModel.pcPreviewTopY = value.first
        projectModel.pcPreviewBottomY = value.second
        saveProject("保存点云预览范围")
    }

    // region 点位编辑菜单控制

    fun getScanModels(): List<ScanModel> = projectModelLive.value?.scanModels ?: emptyList()

    /**
     * Looks the scan up through the manager, unlike getScanModels, which reads the LiveData value.
     */
    fun getScanById(id: String): ScanModel? = projectDataManager.findScanById(id)

    /**
     * FLOOR_ALL returns the project's whole scan list; any other value asks the manager for that
     * floor only.
     */
    fun getScansOnFloor(floor: Int): List<ScanModel> {
        if (floor == FloorModel.FLOOR_ALL) {
            return projectDataManager.projectModel.scanModels
        }
        return projectDataManager.getScansOnFloor(floor)
    }

    /**
     * 0 for an unknown scan id.
     */
    fun getScanFloorIndex(scanId: String): Int {
        return getScanModels().find { it.scanId == scanId }?.floorIndex ?: 0
    }

    /**
     * Empty means no scans in the LiveData value and no server project id.
     */
    fun isEmptyProject(): Boolean = getScanModels().isEmpty() && serverProjectId.isEmpty()

    /**
     * False when either id is null, when both are empty, or when either scan can't be found.
     */
    fun isSameFloor(scanId: String?, otherScanId: String?): Boolean {
        if (scanId == null || otherScanId == null) return false
        if (scanId == "" && otherScanId == "") return false
        val scanModel = getScanById(scanId)
        val otherScanModel = getScanById(otherScanId)
        return scanModel != null && otherScanModel != null && scanModel.floorIndex == otherScanModel.floorIndex
    }

    fun setFlag(flag: Boolean) {
        projectDataManager.setAllowTrafficUpload(flag)
    }

    /**
     * Prefers the last other scan on the same floor. Failing that, it returns the scan just before
     * this one in the project's list, or "" when the scan is unknown or first.
     */
    fun getPreviousScanId(scanId: String): String {
        val floorIndex = getScanById(scanId)?.floorIndex ?: return ""
        // lastOrNull keeps the most recent match in list order.
        val sameFloorScan = getScansOnFloor(floorIndex).lastOrNull { it.scanId != scanId }
        if (sameFloorScan == null) {
            val scanModels = projectDataManager.projectModel.scanModels
            val index = scanModels.indexOfFirst { it.scanId == scanId }
            if (index <= 0) return ""
            return scanModels[index - 1].scanId
        }
        return sameFloorScan.scanId
    }

    /**
     * Unlike getPreviousScanId, the fallback here is the last other scan anywhere in the project,
     * not the one just before this scan.
     */
    fun getPreviousScanIdInFloor(floor: Int, scanId: String): String {
        val sameFloorScan = getScansOnFloor(floor).lastOrNull { it.scanId != scanId }
        if (sameFloorScan != null) {
            return sameFloorScan.scanId
        }
        return projectDataManager.projectModel.scanModels.lastOrNull { it.scanId != scanId }?.scanId ?: ""
    }

    fun setManualAlignFlag(projectId: String, isManualAlign: Boolean) {
        ProjectDataManager.updateManualAlignFlag(projectId, isManualAlign)
    }

    /**
     * Goes through the manager's saving update; updateMatrixFromTrack below uses the variant
     * without a save.
     */
    fun updateScanMatrix(scanId: String, matrix: FloatArray) {
        projectDataManager.updateScanMatrix(scanId, matrix)
    }

    fun updateMatrixFromTrack(scanId: String, matrix: FloatArray) {
        projectDataManager.updateScanMatrixWithoutSave(scanId, matrix)
    }

    /**
     * Both adders stamp the current floor and let RsException from the manager reach the caller.
     */
    @Throws(RsException::class)
    fun addDynamicLine(scanId: String) {
        val dynamicLineModel = DynamicLineModel().apply {
            this.scanId = scanId
            floorIndex = currentFloor()
        }
        projectDataManager.addDynamicLine(dynamicLineModel)
    }

    @Throws(RsException::class)
    fun addDynamicScan(scanId: String) {
        val dynamicScanModel = DynamicScanModel().apply {
            this.scanId = scanId
            floorIndex = currentFloor()
        }
        projectDataManager.addDynamicScan(dynamicScanModel)
    }

    /**
     * Unknown ids are ignored. After the status changes, isNeedShootContinue is recomputed as
     * whether any dynamic scan is still in the Shooting state, and the project is saved.
     */
    fun updateDynamicScanStatus(id: String, status: DynamicScanModel.Status) {
        val dynamicScanModel = findDynamicScan(id) ?: return
        dynamicScanModel.updateStatus(status)
        projectModel.isNeedShootContinue = getDynamicScanModels().any { it.status == DynamicScanModel.Status.Shooting.value }
        RsLog.logDefault("updateDynamicScanStatus isNeedShootContinue = ${projectModel.isNeedShootContinue}")
        saveProject("更新动态点云状态 ${status.value}")
    }

    fun findDynamicScan(scanId: String): DynamicScanModel? {
        return projectModelLive.value?.dynamicScanModels?.find { it.scanId == scanId }
    }

    fun findDynamicLine(scanId: String): DynamicLineModel? {
        return projectModelLive.value?.dynamicLineModels?.find { it.scanId == scanId }
    }

    fun getDynamicScanModels(): List<DynamicScanModel> = projectModelLive.value?.dynamicScanModels ?: emptyList()

    /**
     * Adds whichever of the dynamic scan and dynamic line is missing, so repeated calls with the
     * same id add nothing twice.
     */
    fun addDynamicEntries(scanId: String, callBack: (Boolean, RsException?) -> Unit) {
        if (findDynamicScan(scanId) == null) {
            RsLog.logDefault("添加动态点 $scanId")
            try {
                addDynamicScan(scanId)
            } catch (e: RsException) {
                RsLog.logDefault("添加动态点失败 $scanId ${e.msg}")
                callBack(false, e)
                return
            }
        }
        // A failure adding the dynamic scan returns before this step, so no line is attempted
        // after it.
        if (findDynamicLine(scanId) == null) {
            RsLog.logDefault("添加动路径 $scanId")
            try {
                addDynamicLine(scanId)
            } catch (e: RsException) {
                RsLog.logDefault("添加动态路径失败 $scanId ${e.msg}")
                callBack(false, e)
                return
            }
        }
        // Reached only when both entries already existed or were added.
        callBack(true, null)
    }

    // endregion

    // region 调用方使用的别名

    @get:JvmName("projectId2Value")
    val projectId2: String get() = projectId

    /**
     * Most members from here down only forward to a member above; setTrafficUploadEnabled and the
     * few projectDataManager calls are the exceptions.
     */
    fun getProjectId2(): String = projectId

    fun getProjectId(): String = projectId

    @get:JvmName("serverProjectId2Value")
    val serverProjectId2: String get() = serverProjectId

    fun getServerProjectId2(): String = serverProjectId

    fun getServerProjectId(): String = serverProjectId

    fun extractServerProjectId(): String = serverProjectId

    fun reportProjectId(): String = serverProjectId

    @get:JvmName("offlineIdValue")
    val offlineId: String get() = projectId

    fun getOfflineId(): String = projectId

    fun projectKey(): String = projectId

    /**
     * Returns the local project id; getProjectDirPath and projectDirPath give the directory.
     */
    @get:JvmName("projectPathValue")
    val projectPath: String get() = projectId

    fun projectPath(): String = projectId

    fun getProjectPath(): String = projectId

    @get:JvmName("projectDirPathValue")
    val projectDirPath: String? get() = getProjectDirPath()

    fun getDeviceType(): DeviceType = deviceType

    fun getProjectModel(): RsLiveData<ProjectModel> = projectModelLive

    fun getProjectModelLive(): RsLiveData<ProjectModel> = projectModelLive

    fun getProjectLive(): RsLiveData<ProjectModel> = projectModelLive

    fun getProjectLiveData(): RsLiveData<ProjectModel> = projectModelLive

    fun projectLive(): RsLiveData<ProjectModel> = projectModelLive

    fun projectLiveData(): RsLiveData<ProjectModel> = projectModelLive

    val projectModelLiveData: RsLiveData<ProjectModel> get() = projectModelLive

    val currentProject: RsLiveData<ProjectModel> get() = projectModelLive

    fun currentProject(): ProjectModel = projectModel

    val currentProjectModel: ProjectModel get() = projectModel

    fun projectInfo(): ProjectModel = projectModel

    fun getProject(): ProjectModel = projectModel

    fun getProjectInfo(): ProjectModel = projectModel

    fun getLocalProject(): ProjectModel = projectModel

    fun findScanById(scanId: String): ScanModel? = getScanById(scanId)

    fun findScan(scanId: String): ScanModel? = getScanById(scanId)

    fun getScanModel(scanId: String): ScanModel? = getScanById(scanId)

    @get:JvmName("scanModels2Value")
    val scanModels2: List<ScanModel> get() = getScanModels()

    fun getScanModels2(): List<ScanModel> = getScanModels()

    @get:JvmName("scanModelsValue")
    val scanModels: List<ScanModel> get() = getScanModels()

    fun getFloorNameChange(): RsLiveData<FloorNameChangeData> = floorNameChange

    fun getCloseupResult(): RsLiveData<CloseupShootResult?> = closeupShootFinish

    fun getFloorModel(): RsLiveData<FloorModel> = currentFloorLive

    fun refreshCurrentFloor() = notifyCurrentFloor()

    fun getScans(): List<ScanModel> = getScanModels()

    fun scanList(): List<ScanModel> = getScanModels()

    fun allScans(): List<ScanModel> = getScanModels()

    fun getScansOfFloor(floor: Int): List<ScanModel> = getScansOnFloor(floor)

    fun scansOfFloor(floor: Int): List<ScanModel> = getScansOnFloor(floor)

    fun scansOnFloor(floor: Int): List<ScanModel> = getScansOnFloor(floor)

    fun scansOf(floor: Int): List<ScanModel> = getScansOnFloor(floor)

    fun scanFloorIndex(scanId: String): Int = getScanFloorIndex(scanId)

    @get:JvmName("dynamicScanModelsValue")
    val dynamicScanModels: List<DynamicScanModel> get() = getDynamicScanModels()

    fun getCurrentFloor(): Int = currentFloor()

    fun getCurrentFloorIndex(): Int = currentFloor()

    fun currentFloorIndex(): Int = currentFloor()

    fun getFloorIndexFromProject(): Int = currentFloor()

    fun getSelectedFloorId(): Int = currentFloor()

    /**
     * Returns currentFloor().
     */
    fun viewMode(): Int = currentFloor()

    @get:JvmName("currentFloorValue")
    val currentFloor: Int get() = currentFloor()

    fun selectFloor(floor: Int) = changeFloorTo(floor)

    fun switchFloor(floor: Int) = changeFloorTo(floor)

    fun changeFloor(floor: Int) = changeFloorTo(floor)

    fun getFloorHeightFromDb(floor: Int): Float? = getFloorHeight(floor)

    fun floorHeightOf(floor: Int): Float? = getFloorHeight(floor)

    fun floorHeightOrNull(floor: Int): Float? = getFloorHeight(floor)

    fun minHeightOfFloor(floor: Int): Float = getMinHeight(floor)

    @get:JvmName("sectionsValue")
    val sections: List<SectionModel> get() = getSections()

    fun getFloorList(): List<FloorModel> = getFloors()

    fun floorList(): List<FloorModel> = getFloors()

    fun allFloors(): List<FloorModel> = getFloors()

    @get:JvmName("floorNameMapValue")
    val floorNameMap: Map<Int, String> get() = getFloorNameMap()

    fun floorNameByFloor(floor: Int): String = getFloorName(floor)

    fun getFloorNameByFloor(floor: Int): String = getFloorName(floor)

    fun floorNameOf(floor: Int): String = getFloorName(floor)

    fun floorName(floor: Int): String = getFloorName(floor)

    @get:JvmName("floorNumberValue")
    val floorNumber: Int? get() = getFloorNumber()

    @get:JvmName("isProjectEmptyValue")
    val isProjectEmpty: Boolean get() = isEmptyProject()

    fun isProjectEmpty(): Boolean = isEmptyProject()

    fun isNewProject(): Boolean = isFromNewProject2()

    fun is16k(): Boolean = is16kShoot()

    fun is16kShoot2(): Boolean = is16kShoot()

    fun setHdShootEnable(enable: Boolean) = setShoot16k(enable)

    fun hasPcPreviewRange(): Boolean = hasPcPreview()

    fun saveScanDevice(scanId: String, deviceName: String) = saveScanDeviceName(scanId, deviceName)

    fun persistProject() = saveProject("persistProject")

    /**
     * Unlike setFlag, which calls the manager's setAllowTrafficUpload, this writes the model field
     * directly and saves.
     */
    fun setTrafficUploadEnabled(enabled: Boolean) {
        projectModel.allowTrafficUpload = enabled
        saveProject("setTrafficUploadEnabled")
    }

    fun indexOfCloseup(url: String): Int = indexOfUrl(url)

    fun removeCloseup(url: String) = projectDataManager.deleteDeviceCloseup(url)

    fun renamePointControl(originName: String, name: String) =
        projectDataManager.renamePointControl(originName, name)

    fun removePointControl(name: String) = projectDataManager.deletePointControlByName(name)

    @get:JvmName("closeupShootResultModelValue")
    val closeupShootResultModel: CloseupModel? get() = getCloseupShootResultModel()

    /**
     * The same map as changeFloorTemp, so changes through either name affect revertScanFloor.
     */
    val changeFloorTemps: MutableMap<String, ChangeFloorTemp> get() = changeFloorTemp

    @get:JvmName("deleteScanLiveValue")
    val deleteScanLive: LiveData<String> get() = deleteScan

    fun getDeleteScanLive(): LiveData<String> = deleteScan

    val addFloorsLive: LiveData<List<Int>> get() = addFloors

    val removeFloorsLive: LiveData<List<Int>> get() = removeFloors

    val floorNameChangeLive: RsLiveData<FloorNameChangeData> get() = floorNameChange

    val closeupShootFinishLive: RsLiveData<CloseupShootResult?> get() = closeupShootFinish

    val scanCloseUpUpdateLive: RsLiveData<List<String>> get() = scanCloseUpUpdate

    val deviceChangeLive: LiveData<DeviceChangeResult> get() = deviceChangeResult

    fun getDeviceChange(): LiveData<DeviceChangeResult> = deviceChangeResult

    fun getNetCoastResult(): RsMutableLiveData<CheckNetCoastResult> = checkNetCoastResult
}
