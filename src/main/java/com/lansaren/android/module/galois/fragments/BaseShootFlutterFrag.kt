/*
 * Hosts a transparent, texture-rendered Flutter screen on a cached engine and wires it to the
 * activity's shared view models. initFlutter builds the engine through the companion if needed,
 * embeds a FlutterFragment and registers two method channels. The main channel answers guide and
 * project queries from Dart, while view model observers push snackbar and floor updates back to
 * Dart through the same channel. Project model callbacks from the engine are posted back as action
 * objects that hold this fragment. The engine lives under the cache key "captureMainEngine" and is
 * torn down only when the fragment is removed or the activity finishes.
 */
package com.lansaren.android.module.galois.fragments

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.capture.base.view.FlutterCyclopsScanRoamViewPlugin
import com.lansaren.android.flutter.RsProjectModelDataChangeListener
import com.lansaren.android.flutter.RsProjectModelFlutter
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DigRequest
import com.lansaren.android.module.galois.R
import com.lansaren.android.module.galois.vm.ShootVModel
import com.lansaren.android.postWrapped
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.observeInFragment
import com.lansaren.android.structure.viewmodel.rsActivityViewModels
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.toJson
import com.ellario.android.CapturePreviewEditorViewModel
import com.ellario.android.DeviceScansImportViewModel
import com.ellario.android.RenderControllerMethodChannelVModel
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.FlutterShootVModel
import com.ellario.android.viewmodel.GaloisDeviceModel
import com.ellario.android.viewmodel.GaloisP4AlgorithmVModel
import com.ellario.android.viewmodel.GaloisShootVModel
import com.ellario.android.viewmodel.ProjectDataModel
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
import java.lang.reflect.Field
import org.json.JSONObject

class BaseShootFlutterFrag : BaseFragment() {

    private val galoisDeviceModel by rsActivityViewModels<GaloisDeviceModel>()
    private val shootVModel by rsActivityViewModels<ShootVModel>()
    private val snackBarVModel by rsActivityViewModels<SnackBarVModel>()
    private val warningVModel by rsActivityViewModels<WarningVModel>()
    private val commonShootVModel by rsActivityViewModels<CommonShootVModel>()
    private val projectDataModel by rsActivityViewModels<ProjectDataModel>()

    private val flutterShootVModel by rsActivityViewModels<FlutterShootVModel>()
    private val galoisShootVModel by rsActivityViewModels<GaloisShootVModel>()
    private val galoisP4AlgorithmVModel by rsActivityViewModels<GaloisP4AlgorithmVModel>()
    private val digVModel by rsActivityViewModels<DigVModel>()
    private val renderControllerMethodChannelVModel by rsActivityViewModels<RenderControllerMethodChannelVModel>()
    private val capturePreviewEditorViewModel by rsActivityViewModels<CapturePreviewEditorViewModel>()
    private val deviceScansImportViewModel by rsActivityViewModels<DeviceScansImportViewModel>()

    /**
     * These internal getters let other code in the module reach the otherwise private project and
     * dig view models.
     */
    internal val accessProjectDataModel get() = projectDataModel
    internal val accessDigVModel get() = digVModel

    /**
     * Both channels stay null until initFlutter succeeds, and they stay null if the cached engine
     * is missing, so every ?.invokeMethod call is then a silent no-op.
     */
    private var mainChannel: MethodChannel? = null
    private var digChannel: MethodChannel? = null

    override fun layoutRes(): Int {
        return R.layout.galois_layout_fragment_shoot_base_flutter
    }

    override fun onViewModelAvailable(view: View) {

        // initFlutter runs before the observers are registered so that mainChannel is already set
        // when the first LiveData values arrive.
        initFlutter()

        shootVModel.showCloseupLive.observe(this) {
            if (it.first) {
                mainChannel?.invokeMethod("dismissSnackBar", "")
            }
        }

        shootVModel.showCloseupListLive.observe(this) {
            if (it.first) {
                mainChannel?.invokeMethod("dismissSnackBar", "")
            }
        }

        // A null state or a null level clears the snackbar; any other state is serialized whole to
        // JSON for Dart to render.
        snackBarVModel.snackBarState.observe(this) {
            val level = it?.level;
            if (level == null) {
                mainChannel?.invokeMethod("dismissSnackBar", "")
            } else {
                mainChannel?.invokeMethod("showSnackBar", it.toJson())
            }
        }

        // This observer and the next both watch shootProcessResult. This one clears the snackbar
        // when a shot starts; the next checks temperature only after success or failure.
        observeInFragment(commonShootVModel.shootProcessResult) {
            if (it.state == ShootProcessResult.State.STARTED) {
                mainChannel?.invokeMethod("dismissSnackBar", "")
            }
        }

        observeInFragment(commonShootVModel.shootProcessResult) {
            if (it.state == ShootProcessResult.State.SUCCESS || it.state == ShootProcessResult.State.FAILED) {
                warningVModel.checkTemperatureWarning()
            }
        }

        // When the temperature check raises the flag, a warning snackbar lasting 7000 ms is sent
        // through snackBarVModel, which then reaches Dart via the snackBarState observer above.
        observeInFragment(warningVModel.showTempWarning) { its ->
            if (its) {
                val showTempWarning =
                    SnackBarVModel.SnackBarStateModel(
                        SnackBarVModel.Level.Warning.level,
                        "showTempWarning",
                        title = getString(R.string.rs_text_hot_tip),
                        desc = getString(R.string.rs_text_hot_tip_desc),
                        showDurationMs = 7000,
                    )
                RsLog.logDefault("BaseShootFlutter showTempWarning:" + showTempWarning.toJson())
                snackBarVModel.showSnackBar(showTempWarning)
            }
        }

        // The battery receiver is registered here and unregistered in onDestroy, so the two calls
        // must stay paired.
        warningVModel.registerBatteryReceiver(requireActivity(), DeviceType.GALOIS)

        // The floor change and the floor rename both send "updateFloor" with no arguments, so Dart
        // must re-read the floor data itself.
        projectDataModel.currentFloorLive.observe(this) {
            mainChannel?.invokeMethod("updateFloor", null)
        }

        projectDataModel.floorNameChangeLive.observe(this) {
            mainChannel?.invokeMethod("updateFloor", null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        warningVModel.unregisterBatteryReceiver(requireActivity())
        // The engine is released only on real teardown, so a recreated fragment reuses the cached
        // engine. It is taken out of the cache before being destroyed so that a later
        // initFlutterEngine builds a new engine instead of returning a destroyed one.
        if (isRemoving || (activity?.isFinishing == true)) {
            FlutterEngineCache.getInstance().get("captureMainEngine")?.let {
                FlutterEngineCache.getInstance().remove("captureMainEngine")
                postWrapped { it.destroy() }
            }
        }
        super.onDestroy()
    }

    /**
     * The event is passed to contentView, and returning true reports it as handled to the caller.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        contentView.dispatchTouchEvent(event)
        return true
    }

    /**
     * The event goes to the base activity's super dispatch rather than through this fragment, and
     * it is reported as handled.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        requireBaseActivity().dispatchTouchEventToSuper(event)
        return true
    }

    fun initFlutter() {
        BaseShootFlutterFrag.initFlutterEngine()
        // If no engine is cached after the init call, the method logs and returns, leaving both
        // channels null.
        val flutterEngine = FlutterEngineCache.getInstance().get("captureMainEngine") ?: kotlin.run {
            RsLog.logFormatted("BaseShootFlutterFrag", "flutterEngine is null")
            return
        }
        val flutterFragment: FlutterFragment = FlutterFragment.withCachedEngine("captureMainEngine")
            .transparencyMode(TransparencyMode.transparent)
            .renderMode(RenderMode.texture).build<FlutterFragment>()
        // The fragment is added only when the container is empty, so a recreated fragment does not
        // stack a second FlutterFragment over the restored one.
        if (childFragmentManager.findFragmentById(R.id.flutter_view) == null) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.add(R.id.flutter_view, flutterFragment)
            transaction.commit()
        }
        flutterEngine.plugins.add(FlutterCyclopsScanRoamViewPlugin())
        // The channel names must match the names the Dart side uses; otherwise calls in either
        // direction go unanswered.
        mainChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "RSCaptureMainPage")
        mainChannel?.setMethodCallHandler { methodCall, result ->
            val offlineId = projectDataModel.projectId2
            when (methodCall.method) {
                "judgeScreenGuideShow" -> {
                    val guideCount = SPUtils.get("GaloisGuideProjectCount", 0, "project_file_data") as Int
                    val guideStatus =
                        SPUtils.get("GaloisGuideProjectStatus_$offlineId", false, "project_file_data") as Boolean
                    RsLog.logDefault("galois引导, projectId: $offlineId, count: $guideCount, status: $guideStatus")
                    // The guide shows only while fewer than 3 guides have been completed across
                    // all projects, this project has not finished it, and the project is empty.
                    // For example, a count of 2 with status false and an empty project gives true,
                    // while a count of 3 gives false whatever the status.
                    val canShow = guideCount < 3 && !guideStatus && projectDataModel.isProjectEmpty()
                    if (canShow) commonShootVModel.postShowFullGuide(true)
                    result.success(mapOf("canShow" to canShow, "type" to "galois"))
                }

                "dismissByCloseClicked" -> {
                    snackBarVModel.dismissByCloseClicked()
                    result.success("")
                }

                "canShowIconTip" -> {
                    result.success(
                        !CaptureGlobal.getStringValue("panoramasdk_floor_manage_help")
                            .isNullOrEmpty()
                    )
                }

                //新手引导
                "pvAction" -> {
                    // Dart must send a map whose "index" is an Int, because the non-safe cast
                    // requires it.
                    val args = methodCall.arguments as? Map<*, *>
                    val index = args?.get("index") as Int
                    val jsonObject =
                        JSONObject().put("project_id", projectDataModel.serverProjectId2)
                            .put("offline_id", projectDataModel.projectId2).put("device_type", 4)
                            .put("page_index", index)
                    val json = jsonObject.toString()
                    digVModel.dig(DigRequest("digFullGuidePv", json, "digFullGuidePv"))
                }
                //完成引导
                "doneGuide" -> {
                    // Completing the guide increments the global count checked in
                    // judgeScreenGuideShow and marks this offline project as done, so the guide
                    // will not reappear for it.
                    val args = methodCall.arguments as? Map<*, *>
                    val type = args?.get("action") as? Int
                    val index = args?.get("index") as Int
                    val guideCount =
                        SPUtils.get("GaloisGuideProjectCount", 0, "project_file_data") as Int
                    SPUtils.put("GaloisGuideProjectCount", guideCount + 1, "project_file_data")
                    SPUtils.put("GaloisGuideProjectStatus_$offlineId", true, "project_file_data")
                    commonShootVModel.postShowFullGuide(false)

                    // triggerGuideDismiss runs 200 ms after the guide is hidden.
                    contentView.postDelayed({
                        shootVModel.triggerGuideDismiss()
                    }, 200)
                    //skip
                    if (type == 1) {
                        val jsonObject =
                            JSONObject().put("project_id", projectDataModel.serverProjectId2)
                                .put("offline_id", projectDataModel.projectId2).put("device_type", 4)
                                .put("page_index", index)
                        val json = jsonObject.toString()
                        digVModel.dig(DigRequest("digFullGuideSkip", json, "digFullGuideSkip"))
                    } else {
                        //完成 done
                        val jsonObject =
                            JSONObject().put("project_id", projectDataModel.serverProjectId2)
                                .put("offline_id", projectDataModel.projectId2).put("device_type", 4)
                                .put("page_index", index)
                        val json = jsonObject.toString()
                        digVModel.dig(DigRequest("digFullGuideDone", json, "digFullGuideDone"))
                    }
                }

                "getOfflineID" -> {
                    // This shadows the offlineId read at the top of the handler; both read
                    // projectDataModel.projectId2.
                    val offlineId = projectDataModel.projectId2
                    result.success(offlineId)
                }
            }
        }

        digChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "RSDigCenterMethodChannel")
        digChannel?.setMethodCallHandler { methodCall, result ->
            //采集埋点
            if (methodCall.method == "RSDigCenterMethodChannel_digEvent") {
                // The event is dropped unless the arguments are a map with an "evt_id". When it is
                // sent, the whole map, evt_id included, becomes the JSON payload and evt_id is
                // also used as the event name.
                val arg = methodCall.arguments as? Map<*, *>
                val evtId = arg?.get("evt_id")?.toString()
                if (arg != null && evtId != null) {
                    digVModel.dig(DigRequest(evtId, JSONObject(arg).toString(), evtId))
                }
            }
        }

        // Dart is configured 200 ms after setup. enableShoot reflects whether CaptureGlobal
        // reports a pending task at that moment, not when initFlutter started.
        view?.postDelayed({
            mainChannel?.invokeMethod(
                "initParam",
                mapOf(
                    "isDark" to "1",
                    "enableRender" to true,
                    "enableFloor" to false,
                    "enableShoot" to CaptureGlobal.hasPendingTask()
                )
            )
        }, 200)

        // Listener callbacks are not handled inline: the scan add, delete, mosaic and floor-select
        // events are posted through postWrapped as actions that hold this fragment, and the
        // remaining callbacks do nothing here.
        RsProjectModelFlutter.fromEngine(flutterEngine, object : RsProjectModelDataChangeListener {
            override fun onScanLoaded(scanId: String) {
                super.onScanLoaded(scanId)
                postWrapped(AddScanAction(this@BaseShootFlutterFrag, scanId))
            }

            override fun onModelCleared() {
            }

            override fun onModelReady() {
            }

            override fun onFloorNameChanged(name: String) {
                super.onFloorNameChanged(name)
            }

            override fun onScanChanged(
                floorId: String,
                firstFlag: Boolean,
                secondFlag: Boolean,
                thirdFlag: Boolean
            ) {
            }

            override fun onScanDeleted(scanId: String) {
                super.onScanDeleted(scanId)
                postWrapped(DeleteScanAction(this@BaseShootFlutterFrag, scanId))
            }

            override fun onUpdateMosaic(scanId: String) {
                super.onUpdateMosaic(scanId)
                postWrapped(UpdateMosaicAction(this@BaseShootFlutterFrag, scanId))
            }

            override fun onScanUpdated(
                floorId: String,
                scanId: String,
                setpName: String,
                index: Int
            ) {
            }

            override fun onFloorSelected(floorIndex: Int) {
                super.onFloorSelected(floorIndex)
                postWrapped(FloorChangedAction(this@BaseShootFlutterFrag, floorIndex))
            }
        })?.let {
            it.projectDataManager = projectDataModel.projectDataManager
            // The lookup reads tarDownloadResultMapLive each time it is invoked, so it sees the
            // latest map rather than a copy taken at setup.
            it.tarDownloadResult = {
                galoisDeviceModel.tarDownloadResultMapLive.value?.get(it)
            }
        }

        // Each of these view models registers its own handlers on the same engine; they run on
        // every initFlutter call, including after recreation with a reused engine.
        flutterShootVModel.initMethodChannel(flutterEngine)
        galoisShootVModel.setupChannels(flutterEngine)
        galoisP4AlgorithmVModel.attachToEngine(flutterEngine)
        renderControllerMethodChannelVModel.registerChannels(flutterEngine)
        capturePreviewEditorViewModel.attachEngine(flutterEngine)
        deviceScansImportViewModel.attachEngine(flutterEngine)

    }

    companion object {
        fun initFlutterEngine() {
            // The cache check makes this idempotent, so an engine is created, started and cached
            // only once per cache key.
            if (FlutterEngineCache.getInstance().get("captureMainEngine") == null) {
                val flutterEngine = FlutterEngine(RsBase.application)
                // Point the engine's Dart executor at the application's assets
                try {
                    // Reflection swaps the DartExecutor's private assetManager for the
                    // application's. If it fails, the error is logged and the engine still starts
                    // with its default asset manager.
                    val declaredField: Field = FlutterEngine::class.java.getDeclaredField("dartExecutor")
                    declaredField.isAccessible = true
                    val obj = declaredField.get(flutterEngine)
                    val assetManage: Field = DartExecutor::class.java.getDeclaredField("assetManager")
                    assetManage.isAccessible = true
                    assetManage.set(obj, RsBase.application.getAssets())
                } catch (e: Exception) {
                    RsLog.logDefault("--------flutter assert reflect error ${e.message}")
                }
                // The initial route must be set before the Dart entrypoint runs, because Flutter
                // reads it only at startup.
                flutterEngine.navigationChannel.setInitialRoute("/capture_main_page")
                val appBundlePathOverride: String =
                    FlutterInjector.instance().flutterLoader().findAppBundlePath()
                flutterEngine.dartExecutor.executeDartEntrypoint(
                    DartExecutor.DartEntrypoint(appBundlePathOverride, "capture")
                )
                // The engine is cached only after Dart has started, so later lookups always get a
                // running engine.
                FlutterEngineCache.getInstance().put("captureMainEngine", flutterEngine)
            }
        }
    }
}
