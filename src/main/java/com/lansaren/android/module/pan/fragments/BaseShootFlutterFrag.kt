/*
 * Hosts a cached Flutter engine that draws the capture main page over the shooting screen, and
 * links that page to the activity-scoped view models. onViewModelAvailable first builds or reuses
 * the engine and its three method channels, then observes floor-align mode, the shoot process,
 * phone and pan shot results, snackbar and temperature state, and forwards each change as a
 * channel call. Flutter calls back to set the dialog and floor-manager flags, which
 * dispatchTouchEvent reads to route touches. It also calls back to continue, rescan or close after
 * a failed panorama quality check. The pan result observer stores the failing scan id and dig
 * payload, and the quality-check dialog handler reads them later. The engine is removed from the
 * cache and destroyed only when the fragment is being removed or the activity is finishing.
 */
package com.lansaren.android.module.pan.fragments

import android.view.MotionEvent
import android.view.View
import androidx.annotation.Keep
import com.google.gson.JsonObject
import com.lansaren.android.algorithm.PanoramaQualityCheckResult
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.capture.base.view.FlutterCyclopsScanRoamViewPlugin
import com.lansaren.android.device.PanShootResult
import com.lansaren.android.device.PhoneShootResult
import com.lansaren.android.flutter.RsProjectModelDataChangeListener
import com.lansaren.android.flutter.RsProjectModelFlutter
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DigRequest
import com.lansaren.android.module.pan.R
import com.lansaren.android.module.pan.phone.vm.PhoneShootVModel
import com.lansaren.android.module.pan.vm.PanShootVModel
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.setVisibleOrGoneByFlag
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.observeInFragment
import com.lansaren.android.structure.viewmodel.rsActivityViewModels
import com.lansaren.android.utils.toJson
import com.ellario.android.viewmodel.BaseAlgorithmModel
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.FloorAlignVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.ShootGuideVModel
import com.ellario.android.viewmodel.SnackBarVModel
import com.ellario.android.viewmodel.WarningVModel
import com.ellario.android.viewmodel.model.ShootProcessResult
import io.flutter.FlutterInjector
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.android.TransparencyMode
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

@Keep
class BaseShootFlutterFrag : BaseFragment() {
    internal val projectDataModel: ProjectDataModel by rsActivityViewModels()
    private val snackBarVModel: SnackBarVModel by rsActivityViewModels()
    private val commonShootVModel: CommonShootVModel by rsActivityViewModels()
    private val floorAlignVModel: FloorAlignVModel by rsActivityViewModels()
    private val phoneShootVModel: PhoneShootVModel by rsActivityViewModels()
    private val panShootVModel: PanShootVModel by rsActivityViewModels()
    private val baseAlgorithmModel: BaseAlgorithmModel by rsActivityViewModels()
    private val warningVModel: WarningVModel by rsActivityViewModels()
    private val renderViewModel: RenderViewModel by rsActivityViewModels()
    private val digVModel: DigVModel by rsActivityViewModels()
    private val shootGuideVModel: ShootGuideVModel by rsActivityViewModels()

    /**
     * Set from Flutter by "showFloorManager" or "showFloors" and read by dispatchTouchEvent; it
     * stays false until Flutter sends true.
     */
    private var isFloorManagerShow = false

    /**
     * All three channel fields stay null until initFlutter runs, so any invokeMethod made through
     * them before that is silently skipped.
     */
    private var rsCaptureMainPageMethodChannel: MethodChannel? = null

    private var rsDialogScaffoldMethodChannel: MethodChannel? = null

    private var rsCapturePanoramaQualityCheckResultDialogPageMethodChannel: MethodChannel? = null

    /**
     * Toggled only by the RsDialogScaffold channel: true on "onShow", false on "onDismiss".
     */
    private var isDialogPageShow = false

    /**
     * Id of the last scan whose panorama failed the quality check. The rescan and close handlers
     * of the quality-check dialog use it to delete that scan.
     */
    private var panoramaQualityCheckScanId: String? = null
    /**
     * Built when the quality-check error page is shown and sent again with each dialog click. Each
     * click overwrites "click_name" in this same object, so a second click replaces the first
     * click's value.
     */
    private var lastPanoramaQualityCheckErrorDigAction = JSONObject()

    /**
     * Floor-align mode and a BLOCKED shoot process always take the normal fragment path, so the
     * two Flutter flags are ignored then. Otherwise an open Flutter dialog or floor manager sends
     * the event to requireBaseActivity().dispatchTouchEventToSuper and reports it as consumed.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (floorAlignVModel.floorAlignMode.value == true || commonShootVModel.shootProcessResult.value?.state == ShootProcessResult.State.BLOCKED) {
            return super.dispatchTouchEvent(ev)
        }
        return when {
            isDialogPageShow -> {
                requireBaseActivity().dispatchTouchEventToSuper(ev)
                true
            }

            isFloorManagerShow -> {
                requireBaseActivity().dispatchTouchEventToSuper(ev)
                true
            }

            else -> super.dispatchTouchEvent(ev)
        }
    }

    override fun layoutRes(): Int {
        return R.layout.pan_layout_fragment_shoot_base_flutter
    }

    override fun onViewModelAvailable(view: View) {
        // Must run before the observers below so that the channel fields exist when the first
        // values arrive.
        initFlutter()

        // Entering align mode sends canShow "0" and hides the Flutter container; leaving it sends
        // "1" and shows it again.
        observeInFragment(floorAlignVModel.floorAlignMode) {
            rsCaptureMainPageMethodChannel?.invokeMethod("initParam", mapOf("canShow" to if (it) "0" else "1"))
            findViewByIdNullable<View>(R.id.flutter_view)?.setVisibleOrGoneByFlag(!it)
        }

        // Blocking is the BLOCKED/RESUME pair of the shoot process state; other states leave it as is.
        observeInFragment(commonShootVModel.shootProcessResult) { process ->
            val isBlocked = when (process.state) {
                ShootProcessResult.State.BLOCKED -> true
                ShootProcessResult.State.RESUME -> false
                else -> return@observeInFragment
            }
            rsCaptureMainPageMethodChannel?.invokeMethod("initParam", mapOf("canShow" to if (isBlocked) "0" else "1"))
            findViewByIdNullable<View>(R.id.flutter_view)?.setVisibleOrGoneByFlag(!isBlocked)
            if (isBlocked) {
                // A blocked process also clears any visible snackbar on the Flutter side.
                rsCaptureMainPageMethodChannel?.invokeMethod("dismissSnackBar", "")
            }
        }

        // A second observer on the same LiveData, separate from the blocking one: a STARTED state
        // only dismisses the snackbar.
        observeInFragment(commonShootVModel.shootProcessResult) {
            if (it.state == ShootProcessResult.State.STARTED) {
                rsCaptureMainPageMethodChannel?.invokeMethod("dismissSnackBar", "")
            }
        }
        observeInFragment(phoneShootVModel.phoneShootResult) {
            if (it.state == PhoneShootResult.State.START_SHOOT) {
                rsCaptureMainPageMethodChannel?.invokeMethod("dismissSnackBar", "")
            }
        }

        warningVModel.apply {
            this@BaseShootFlutterFrag.observeInFragment(commonShootVModel.shootProcessResult) {
                // The temperature check runs only after a successful shot, or after a failed shot
                // whose exception code is 93014; every other state skips it.
                if (it.state == ShootProcessResult.State.SUCCESS || (it.state == ShootProcessResult.State.FAILED && it.exception?.code == 93014)) {
                    checkTemperatureWarning()
                }
            }
        }

        // A state with a null level, or a null state, dismisses the Flutter snackbar; any other
        // state is serialized to JSON and shown.
        snackBarVModel.snackBarState.observe(this) {
            if (it?.level == null) {
                rsCaptureMainPageMethodChannel?.invokeMethod("dismissSnackBar", "")
            } else {
                rsCaptureMainPageMethodChannel?.invokeMethod("showSnackBar", it.toJson())
            }
        }

        warningVModel.apply {
            // Only a true value builds a warning snackbar, shown for 7000 ms and routed through
            // snackBarVModel so the observer above forwards it to Flutter.
            this@BaseShootFlutterFrag.observeInFragment(showTempWarning) {
                if (!it) {
                    return@observeInFragment
                }
                SnackBarVModel.SnackBarStateModel(
                    SnackBarVModel.Level.Warning.level,
                    "showTempWarning",
                    title = getString(R.string.rs_text_hot_tip),
                    desc = getString(R.string.rs_text_hot_tip_desc),
                    showDurationMs = 7000,
                ).apply {
                    RsLog.logDefault("BaseShootFlutter showTempWarning:" + this.toJson())
                    snackBarVModel.showSnackBar(this)
                }
            }
        }

        // The guards pass only a panorama that finished generating without an exception, with
        // quality check enabled and a result other than OK. A null shotConfig counts as disabled.
        // Only such a result blocks the process and opens the error page.
        panShootVModel.panShootResult.observe(this) {
            if (it.exception != null) {
                return@observe
            }
            if (it.state != PanShootResult.State.OSC_PIC_GENERATE) {
                return@observe
            }
            if (panShootVModel.shotConfig?.enableQualityCheck != true) {
                return@observe
            }
            if (it.qualityCheckResult == PanoramaQualityCheckResult.OK) {
                return@observe
            }
            // Setting BLOCKED also fires the blocking observer above, and makes dispatchTouchEvent
            // use the normal path.
            commonShootVModel.updateShootProcess(ShootProcessResult.State.BLOCKED)
            this.panoramaQualityCheckScanId = it.scanId
            // Falls back to an empty path when no pano image file is found for this scan.
            val roamImagePath = ProjectFileManager.getPanoImageFile(it.projectId, it.scanId, DeviceType.PAN)?.absolutePath ?: ""
            // shotConfig is non-null here because the quality-check guard passed, so the continue
            // button simply follows enableAutoStop.
            val enableAutoStop = panShootVModel.shotConfig?.enableAutoStop ?: true
            val data = mapOf(
                "qualityCheckResult" to it.qualityCheckResult.name,
                "qualityErrorOrientation" to it.qualityErrorOrientation,
                "roamPanoPath" to roamImagePath,
                "showContinueGenScan" to enableAutoStop,
                "showContactCustomService" to true
            )
            rsCaptureMainPageMethodChannel?.invokeMethod("showPanoramaQualityCheckResultPage", data)
            // Maps the error to a page_type value. HorizentalMotorError gives "horizon",
            // VerticalMotorError gives "vertical", OtherError gives "other", and any other non-OK
            // result also falls back to "horizon".
            val pageType = mapOf(
                PanoramaQualityCheckResult.HorizentalMotorError to "horizon",
                PanoramaQualityCheckResult.VerticalMotorError to "vertical",
                PanoramaQualityCheckResult.OtherError to "other"
            ).getOrDefault(it.qualityCheckResult, "horizon")
            // Replaces the payload from any earlier failure; the dialog click handler adds
            // click_name to this object.
            this.lastPanoramaQualityCheckErrorDigAction = JSONObject().put("project_id", projectDataModel.serverProjectId2)
                .put("offline_id", projectDataModel.projectModel.projectOfflineId)
                .put("scanID", it.scanId).put("page_type", pageType)
            val lastPanoramaQualityCheckErrorDigArgs = this.lastPanoramaQualityCheckErrorDigAction.toString()
            digVModel.dig(DigRequest("onPanPanoramaQualityCheckErrorDialogShow", lastPanoramaQualityCheckErrorDigArgs, "onPanPanoramaQualityCheckErrorDialogShow"))
        }

        warningVModel.registerBatteryReceiver(requireActivity(), projectDataModel.deviceType)
    }

    /**
     * Reuses the engine cached under "captureMainEngine" when present. Only a newly made engine
     * gets the asset redirect, the initial route and the "capture" entry point, so a reused engine
     * keeps its running Dart state. Channels, the plugin and the Flutter fragment are set up on
     * every call.
     */
    private fun initFlutter() {
        var flutterEngine = FlutterEngineCache.getInstance()["captureMainEngine"]
        if (flutterEngine == null) {
            flutterEngine = FlutterEngine(requireActivity())

            // Point the engine's DartExecutor at the activity's assets
            try {
                // Reflection replaces the private assetManager of the engine's DartExecutor with
                // the activity's assets. Any failure is only logged, and setup goes on with the
                // default assets.
                val dartExecutorFiled = FlutterEngine::class.java.getDeclaredField("dartExecutor")
                dartExecutorFiled.isAccessible = true
                val dartExecutor = dartExecutorFiled.get(flutterEngine)
                val assetManagerField = DartExecutor::class.java.getDeclaredField("assetManager")
                assetManagerField.isAccessible = true
                assetManagerField.set(dartExecutor, requireActivity().assets)
            } catch (e: Exception) {
                RsLog.logDefault("--------flutter assert reflect error ${e.message}")
            }

            // The initial route has to be set before the Dart entry point runs, because the route
            // is read when Dart starts.
            flutterEngine.navigationChannel.setInitialRoute("/capture_main_page")
            val entrypoint = DartExecutor.DartEntrypoint(FlutterInjector.instance().flutterLoader().findAppBundlePath(), "capture")
            flutterEngine.dartExecutor.executeDartEntrypoint(entrypoint)
            FlutterEngineCache.getInstance().put("captureMainEngine", flutterEngine)
        }

        // fromEngineId may return null, in which case the listener gets no projectDataManager.
        RsProjectModelFlutter.fromEngineId("captureMainEngine", object : RsProjectModelDataChangeListener {

            override fun onScanLoaded(scanId: String) {
                super.onScanLoaded(scanId)

            }

            // Each step update sends an "onDeleteFloorResult" dig request carrying the floor, the
            // scan, the step name and the progress value as status.
            override fun onScanUpdated(floorId: String, scanId: String, setpName: String, progress: Int) {
                JSONObject().apply {
                    put("project_id", projectDataModel.serverProjectId2)
                    put("offline_id", projectDataModel.projectId2)
                    put("device_type", projectDataModel.deviceType.value)
                    put("floor_id", floorId)
                    put("scanID", scanId)
                    put("step_name", setpName)
                    put("status", progress)
                }.toString().let {
                    digVModel.dig(DigRequest("onDeleteFloorResult", it, "onDeleteFloorResult"))
                }
            }

            override fun onScanSelected(scanId: String) {
                super.onScanSelected(scanId)

            }

            override fun onScanDeleted(scanId: String) {
                super.onScanDeleted(scanId)

            }

            override fun onModelCleared() {

            }

            // When the model is ready, project data is refreshed first, then the current floor,
            // then the render display type is set from the device type and project.
            override fun onModelReady() {
                projectDataModel.requestUpdate()
                projectDataModel.refreshCurrentFloor()
                renderViewModel.setDisplayType(projectDataModel.deviceType, projectDataModel.projectModel)
            }

            override fun onFloorNameChanged(floorId: String) {
                super.onFloorNameChanged(floorId)

            }

            // Inside postWrapped, Flutter is told of the floor change and then
            // "onGetStartedTapped". The floorId key carries the current floor's name, or an empty
            // string when there is none.
            override fun onFloorSelected(floorIndex: Int) {
                super.onFloorSelected(floorIndex)
                postWrapped {
                    val json = JsonObject().apply {
                        addProperty("floorIndex", floorIndex)
                        addProperty("floorId", projectDataModel.currentFloorLive.value?.floorName ?: "")
                        addProperty("device_type", projectDataModel.deviceType.value)
                    }
                    // An empty map is sent when toJson of the JSON string gives null.
                    rsCaptureMainPageMethodChannel?.invokeMethod("floorChange", json.toString().toJson() ?: mapOf<String, String>())
                    rsCaptureMainPageMethodChannel?.invokeMethod("onGetStartedTapped", "")
                }
            }

            // Sends an "onDeleteFloorStart" dig request; is_top_bottom is true when the scan is
            // either the first step or the last step.
            override fun onScanChanged(floorId: String, multiStep: Boolean, firstStep: Boolean, lastStep: Boolean) {
                JSONObject().apply {
                    put("project_id", projectDataModel.serverProjectId2)
                    put("offline_id", projectDataModel.projectId2)
                    put("device_type", projectDataModel.deviceType.value)
                    put("floor_id", floorId)
                    put("is_pano", multiStep)
                    put("is_top_bottom", firstStep || lastStep)
                }.toString().let {
                    digVModel.dig(DigRequest("onDeleteFloorStart", it, "onDeleteFloorStart"))
                }

            }
        })?.apply {
            projectDataManager = projectDataModel.projectDataManager
        }

        // The fragment attaches to the cached engine instead of owning one, with a transparent
        // texture so the capture view below shows through.
        val flutterFragment = FlutterFragment.withCachedEngine("captureMainEngine")
            .transparencyMode(TransparencyMode.transparent)
            .renderMode(RenderMode.texture)
            .build<FlutterFragment>()

        // Adds the Flutter fragment only when the container is empty, so a child fragment restored
        // there is not stacked with a second one.
        if (childFragmentManager.findFragmentById(R.id.flutter_view) == null) {
            childFragmentManager.beginTransaction().apply {
                add(R.id.flutter_view, flutterFragment)
            }.commit()
        }

        // Runs on every call, including when the engine comes from the cache.
        flutterEngine.plugins.add(FlutterCyclopsScanRoamViewPlugin())

        rsCaptureMainPageMethodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "RSCaptureMainPage").apply {
            setMethodCallHandler { call, result ->
                when (call.method) {
                    "getOfflineID" -> {
                        result.success(projectDataModel.projectId2)
                    }

                    "showFloorManager" -> {
                        // Expects a Boolean argument; any other type makes the cast throw.
                        isFloorManagerShow = call.arguments as Boolean
                        RsLog.logDefault("flutter showFloorManager $isFloorManagerShow")
                    }

                    "showFloors" -> {
                        isFloorManagerShow = call.arguments as Boolean
                    }

                    "dismissByCloseClicked" -> {
                        snackBarVModel.dismissByCloseClicked()
                        result.success("")
                    }

                    "onFloorChange" -> {
                        // The arguments go through JSON so that floorIndex can be read. optString
                        // is non-empty only when the key exists, and the value must then be an
                        // Int. For example, {"floorIndex": 2} calls changeFloor(2).
                        val json = call.arguments.toJson()
                        val floorModel = JSONObject(json)
                        val delFloor = floorModel.optString("floorIndex")
                        if (delFloor.isNotEmpty()) {
                            val index = floorModel.get("floorIndex") as Int
                            projectDataModel.changeFloor(index)
                        }
                        result.success("")
                    }

                    "canShowIconTip" -> {
                        // Answers true when the panoramasdk_floor_manage_help value is non-empty,
                        // whatever the device type.
                        result.success(!CaptureGlobal.getStringValue("panoramasdk_floor_manage_help").isNullOrEmpty())
                    }

                    "floorManagerHelpUrl" -> {
                        // The when is used as a value, so it must cover every DeviceType; adding a
                        // type means adding its key here.
                        val panFloorHelpKey = when (projectDataModel.deviceType) {
                            DeviceType.PHONE -> "phonesdk_floor_manage_help"
                            DeviceType.OSCCAMERA -> "panoramasdk_floor_manage_help"
                            DeviceType.PAN -> "pantilesdk_floor_manage_help"
                            DeviceType.GALOIS -> "galoissdk_floor_manage_help"
                            DeviceType.POINCARE -> "poincaresdk_floor_manage_help"
                        }
                        result.success(mapOf("url" to CaptureGlobal.getStringValue(panFloorHelpKey)))
                    }
                }
            }
        }

        // Sends the page's starting parameters 200 ms after setup. If the fragment has no view at
        // that moment, nothing is posted.
        view?.postDelayed({
            rsCaptureMainPageMethodChannel?.invokeMethod(
                "initParam",
                mapOf(
                    "maxNumber" to 5,
                    "isDark" to "0"
                )
            )

        }, 200)

        // Tracks whether a Flutter dialog is open, for dispatchTouchEvent, and always replies with
        // an empty string.
        rsDialogScaffoldMethodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "RsDialogScaffold").apply {
            setMethodCallHandler { call, result ->
                when (call.method) {
                    "onShow" -> {
                        isDialogPageShow = true
                    }
                    "onDismiss" -> {
                        isDialogPageShow = false
                    }
                }
                result.success("")
            }
        }

        // Each button of the quality-check error page does its own work and gives an action code
        // from 1 to 4. That code is then sent as click_name, and unknown methods give 0, which
        // skips the dig request.
        rsCapturePanoramaQualityCheckResultDialogPageMethodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "RSCapturePanoramaQualityCheckResultDialogPage").apply {
            setMethodCallHandler { call, result ->
                val action = when (call.method) {
                    "onContinueGenScanTapped" -> {
                        // RESUME lifts the block, so the blocking observer shows the Flutter view
                        // again, and then the shoot is finished with the scan kept.
                        commonShootVModel.updateShootProcess(ShootProcessResult.State.RESUME)
                        commonShootVModel.finishShoot()
                        1
                    }

                    "onRescanTapped" -> {
                        // Rescan deletes the failed scan and then starts a new shot. When
                        // countdown is enabled and the guide should still be shown, the countdown
                        // guide is shown first and a countdown action is posted instead of
                        // starting directly.
                        this@BaseShootFlutterFrag.panoramaQualityCheckScanId?.let {
                            ProjectDataManager(projectDataModel.projectModel).deleteScan(it)
                        }
                        if (commonShootVModel.panShootSetting.value?.countDownEnable == true) {
                            if (shootGuideVModel.shouldShowCountdownGuide()) {
                                shootGuideVModel.setCountdownGuideShow(true)
                                commonShootVModel.postCountdownAction(false)
                            } else {
                                commonShootVModel.startShoot(false)
                            }
                        } else {
                            commonShootVModel.startShoot(false)
                        }
                        2
                    }

                    "onContactServiceTapped" -> {
                        CaptureGlobal.canHandleProject(projectDataModel.projectModel)
                        3
                    }

                    "onCloseTapped" -> {
                        // Close removes the failed scan through projectDataModel, while rescan
                        // deletes it with a new ProjectDataManager.
                        this@BaseShootFlutterFrag.panoramaQualityCheckScanId?.let {
                            projectDataModel.removeScan(it)
                        }
                        4
                    }

                    else -> 0
                }
                if (action != 0) {
                    this@BaseShootFlutterFrag.lastPanoramaQualityCheckErrorDigAction.put("click_name", action)
                    val lastPanoramaQualityCheckErrorDigArgs = this@BaseShootFlutterFrag.lastPanoramaQualityCheckErrorDigAction.toString()
                    digVModel.dig(DigRequest("onPanPanoramaQualityCheckErrorDialogClick", lastPanoramaQualityCheckErrorDigArgs, "onPanPanoramaQualityCheckErrorDialogClick"))
                }
                result.success("")
            }
        }
    }

    /**
     * The battery receiver is unregistered on every destroy. The channels and the cached engine
     * are kept unless the fragment is being removed or the activity is finishing, so a re-created
     * fragment reuses the same engine through initFlutter.
     */
    override fun onDestroy() {
        val context = requireActivity()
        warningVModel.unregisterBatteryReceiver(context)
        if (!isRemoving && activity?.isFinishing != true) {
            super.onDestroy()
            return
        }
        rsCaptureMainPageMethodChannel?.setMethodCallHandler(null)
        rsDialogScaffoldMethodChannel?.setMethodCallHandler(null)
        rsCapturePanoramaQualityCheckResultDialogPageMethodChannel?.setMethodCallHandler(null)
        // The engine is taken out of the cache before it is destroyed, so a later initFlutter
        // builds a new engine instead of getting this one.
        FlutterEngineCache.getInstance()["captureMainEngine"]?.let { flutterEngine ->
            FlutterEngineCache.getInstance().remove("captureMainEngine")
            postWrapped { flutterEngine.destroy() }
        }

        super.onDestroy()
    }
}
