/*
 * Hosts a Flutter preview-and-edit screen inside a native fragment. When the view models are
 * ready, it builds a new FlutterEngine, gives it an initial route carrying the current scan,
 * floor, offline project id and page type, runs the "capture" Dart entrypoint and caches the
 * engine under "previewEditorEngine". A transparent FlutterFragment then reuses that cached
 * engine, and channels on the same engine forward Dart-side dig events and mosaic saves to
 * DigVModel. Window fullscreen flags, soft-input mode and orientation are changed on entry and put
 * back in onDestroyView, which also evicts the cached engine.
 */
package com.lansaren.android.capture.base.fragments

import android.content.pm.ActivityInfo
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.base.R
import com.lansaren.android.flutter.RsProjectModelDataChangeListener
import com.lansaren.android.flutter.RsProjectModelFlutter
import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.permission.RsPermissionDataMethodChannel
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DigRequest
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.runTask
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.moduleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.toJson
import com.ellario.android.CapturePreviewEditorViewModel
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.ProjectDataModel
import io.flutter.FlutterInjector
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.TransparencyMode
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel
import java.net.URLEncoder
import org.json.JSONObject

/**
 * 预览与编辑。
 */
class PreviewEditorFrag : BaseFragment() {
    /**
     * attachFlutterFragment places the Flutter UI into R.id.layout_view_container, so this layout
     * must provide that id.
     */
    override fun layoutRes(): Int = R.layout.cbase_layout_fragment_preview_editor

    /**
     * Captured in onViewModelAvailable before ADJUST_RESIZE is applied, and written back in
     * onDestroyView; it falls back to 0 when the window attributes are unavailable.
     */
    private var savedSoftInputMode = 0

    /**
     * Overwritten with the activity's orientation just before portrait is forced. If it is never
     * captured, onDestroyView restores portrait.
     */
    private var savedRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    /**
     * Set only when setupMethodChannel finds a non-null engine.
     */
    private var methodChannel: MethodChannel? = null

    /**
     * A new engine is created for each view in initFlutterEngine. It is also registered in
     * FlutterEngineCache, so the FlutterFragment and the engine-id based channels find it by key
     * rather than through this field.
     */
    private var flutterEngine: FlutterEngine? = null


    // View models are shared with the activity; the factory injects the module scope and binds store and common view model by reflection
    private val projectDataModel: ProjectDataModel by ViewModelLazy(
        ProjectDataModel::class,
        { requireActivity().viewModelStore },
        {
            // Each model class must declare a constructor taking ModuleScope plus public bindStore
            // and bindCommonViewModel methods. Otherwise the reflective getConstructor or
            // getMethod lookups throw.
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    val model: ViewModel
                    try {
                        model = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope())
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(model, requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                            .invoke(model, commonViewModel)
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                    // The instance was built from modelClass itself, so the unchecked cast to T
                    // holds.
                    @Suppress("UNCHECKED_CAST")
                    return model as T
                }
            }
        }
    )

    /**
     * Built by the same reflective factory. It supplies the current scan id, page type and edit
     * tag id for the route, and showPreviewEditor closes the editor.
     */
    private val commonShootVModel: CommonShootVModel by ViewModelLazy(
        CommonShootVModel::class,
        { requireActivity().viewModelStore },
        {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    val model: ViewModel
                    try {
                        model = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope())
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(model, requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                            .invoke(model, commonViewModel)
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                    @Suppress("UNCHECKED_CAST")
                    return model as T
                }
            }
        }
    )

    /**
     * Receives DigRequests from two places: the mosaic callback and the RSDigCenterMethodChannel
     * handler.
     */
    private val digVModel: DigVModel by ViewModelLazy(
        DigVModel::class,
        { requireActivity().viewModelStore },
        {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    val model: ViewModel
                    try {
                        model = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope())
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(model, requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                            .invoke(model, commonViewModel)
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                    @Suppress("UNCHECKED_CAST")
                    return model as T
                }
            }
        }
    )

    /**
     * Decides whether back is intercepted, receives the engine and exit callback in
     * setupMethodChannel, and is released in onDestroyView.
     */
    private val capturePreviewEditorViewModel: CapturePreviewEditorViewModel by ViewModelLazy(
        CapturePreviewEditorViewModel::class,
        { requireActivity().viewModelStore },
        {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    val model: ViewModel
                    try {
                        model = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope())
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(model, requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                            .invoke(model, commonViewModel)
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                    @Suppress("UNCHECKED_CAST")
                    return model as T
                }
            }
        }
    )

    /**
     * Lazy, so each fragment instance registers the same enabled callback. Registration is tied to
     * viewLifecycleOwner, so it is dropped with the view.
     */
    private val backPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // If the view model does not claim back, the Flutter route is popped first and the
                // native editor is hidden 350 ms later. view?. skips the close if the view is
                // already gone.
                if (!capturePreviewEditorViewModel.shouldInterceptBack()) {
                    flutterEngine?.navigationChannel?.popRoute()
                    view?.postDelayed( {
                        closePreviewEditor()
                    }, 350L)
                } else {
                    // Intercepted backs leave the Flutter route stack untouched and let the view
                    // model react.
                    capturePreviewEditorViewModel.handleBack()
                }
            }

        }
    }



    /**
     * Touch events go to the fragment's root view, which holds the Flutter container; the
     * BaseFragment handling applies only when there is no view.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return view?.dispatchTouchEvent(ev) ?: super.dispatchTouchEvent(ev)
    }




    override fun onDestroyView() {
        super.onDestroyView()
        // PAN devices had fullscreen cleared on entry, so it is set again here before orientation
        // and keyboard mode are restored.
        if (projectDataModel.deviceType() == DeviceType.PAN) {
            activity?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        activity?.requestedOrientation = savedRequestedOrientation
        activity?.window?.setSoftInputMode(savedSoftInputMode)

        // The view model is released first. The engine is then removed from the cache and its
        // plugins removed, so a later initFlutterEngine caches a fresh engine under the same key.
        capturePreviewEditorViewModel.release()
        val cachedFlutterEngine = FlutterEngineCache.getInstance().get("previewEditorEngine")
        if (cachedFlutterEngine != null) {
            FlutterEngineCache.getInstance().remove("previewEditorEngine")
            cachedFlutterEngine.plugins.removeAll()
        }
    }

    override fun onViewModelAvailable(view: View) {
        // Mirrors onDestroyView: fullscreen is cleared only for PAN devices.
        if (projectDataModel.deviceType() == DeviceType.PAN) {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner,backPressedCallback)
        // Order matters: the engine must exist and be cached before attachFlutterFragment looks it
        // up by key and setupMethodChannel binds to it.
        initFlutterEngine()
        attachFlutterFragment()
        setupMethodChannel()
        // 记录初始的键盘模式
        savedSoftInputMode = activity?.window?.attributes?.softInputMode ?: 0
        // ADJUST_RESIZE resizes the window when the soft keyboard opens, so Flutter text fields
        // stay visible.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // 记录初始的屏幕方向
        savedRequestedOrientation = activity?.requestedOrientation ?: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    private fun initFlutterEngine() {
        // Built from RsBase.getContext() rather than from the activity.
        flutterEngine = FlutterEngine(RsBase.getContext())
        try {
            // Reflection swaps the DartExecutor's private assetManager for the activity's
            // AssetManager. Any failure is only logged, and the engine keeps its own assets.
            val field = FlutterEngine::class.java.getDeclaredField("dartExecutor")
            field.isAccessible = true
            val dartExecutor = field.get(flutterEngine)
            val assertField = DartExecutor::class.java.getDeclaredField("assetManager")
            assertField.isAccessible = true
            assertField.set(dartExecutor, requireActivity().assets)
        } catch (ex: Exception) {
            RsLog.info("--------flutter assert reflect error ${ex.message}")
        }
        val scanId = commonShootVModel.currentScanId()
        // floorIndex is null when the scan is not found, and it then appears as the text null in
        // the route.
        val floorIndex = projectDataModel.findScan(scanId)?.getFloorIndex()
        val offlineId = projectDataModel.projectInfo().getProjectOfflineId()
        // Only the enum ordinal is sent, so the Dart side depends on the PageType declaration
        // order.
        val initPageType = commonShootVModel.pageType().ordinal
        val initTagId = commonShootVModel.editTagId()
        // For example, offline id o1, floor 0, scan s1, page-type ordinal 2 and tag t give
        // /capture_preview_editor?offlineId=o1&floorIndex=0&scanId=s1&isDark=0&initPageType=2&initEditTagId=t.
        val routeBuilder = StringBuilder("/capture_preview_editor?offlineId=${offlineId}&floorIndex=${floorIndex}&scanId=${scanId}")
        routeBuilder.append("&isDark=0")
        routeBuilder.append("&initPageType=$initPageType")
        routeBuilder.append("&initEditTagId=$initTagId")

        val routeString = routeBuilder.toString()
        // The whole inner route is encoded as one initRouter value, so its ?, & and = become %3F,
        // %26 and %3D and are not read as parameters of /capture_router.
        val initialRoute = "/capture_router?initRouter=${URLEncoder.encode(routeString)}"

        // The initial route has to be set before executeDartEntrypoint runs, because Flutter reads
        // it when the app starts.
        flutterEngine!!.navigationChannel.setInitialRoute(initialRoute)


        val appBundlePathOverride = FlutterInjector.instance()
            .flutterLoader()
            .findAppBundlePath()

        // Runs the Dart function named capture from the default app bundle instead of main.
        val entrypoint = DartExecutor.DartEntrypoint(
            appBundlePathOverride,
            "capture"
        )

        val dartExecutor2 = flutterEngine!!.dartExecutor
        dartExecutor2.executeDartEntrypoint(entrypoint)

        // This key is shared with attachFlutterFragment, RsPermissionDataMethodChannel,
        // RsProjectModelFlutter and onDestroyView, and all of them must use the same string.
        FlutterEngineCache.getInstance().put("previewEditorEngine", flutterEngine)


    }

    private fun attachFlutterFragment() {
        // A cached-engine FlutterFragment does not own the engine, which is why onDestroyView
        // handles the cache eviction. Transparent mode lets native content under the container
        // show through.
        val flutterFragment = FlutterFragment.withCachedEngine("previewEditorEngine")
            .transparencyMode(TransparencyMode.transparent)
            .build<FlutterFragment>()
        childFragmentManager.beginTransaction()
            .replace(R.id.layout_view_container, flutterFragment)
            .commit()
    }

    private fun setupMethodChannel() {
        val engine = flutterEngine
        if (engine == null) {
            RsLog.info("FlutterEngine is null, cannot set up MethodChannel")
            return
        }
        RsPermissionDataMethodChannel
            .fromEngineId("previewEditorEngine")

        // Of the listener callbacks, only onUpdateMosaic does any work; floor, project and step
        // changes are ignored here.
        RsProjectModelFlutter.fromEngineId(
            "previewEditorEngine",
            object : RsProjectModelDataChangeListener {
                override fun onFloorStateChanged(
                    floorId: String,
                    isValid: Boolean,
                    complete: Boolean,
                    isAddPhoneDataComplete: Boolean
                ) {

                }

                override fun onProjectChanged() {
                }

                override fun onStepChanged(
                    floorId: String,
                    scanId: String,
                    setpName: String,
                    eventTrigger: Int
                ) {

                }

                override fun onUpdateMosaic(scanId: String) {
                    super.onUpdateMosaic(scanId)
                    runTask {
                        // Sends a saveMosaic dig request whose JSON carries project_id,
                        // offline_id, the scanID from Flutter and a device_type of 4. The name
                        // saveMosaic fills both the first and third DigRequest arguments.
                        digVModel.sendDigRequest(
                            DigRequest(
                                "saveMosaic", JSONObject().put(
                                    "project_id",
                                    projectDataModel.projectId()
                                ).put("offline_id", projectDataModel.offlineId()).put("scanID", scanId)
                                    .put("device_type", 4).toString(), "saveMosaic"
                            )
                        )
                    }
                }

            }
        )
        capturePreviewEditorViewModel.bindEngine(engine)
        // Exit goes through the activity's back dispatch, so it re-enters backPressedCallback,
        // where shouldInterceptBack decides again between popping and closing.
        capturePreviewEditorViewModel.setOnExit {
            requireActivity().onBackPressed()
        }
        methodChannel =
            MethodChannel(engine.dartExecutor.binaryMessenger, "RSDigCenterMethodChannel").apply {
                // Only RSDigCenterMethodChannel_digEvent is acted on. Its arguments must be a map
                // containing evt_id, and the whole map is serialized as the payload. For example,
                // {evt_id: tap, x: 1} becomes DigRequest("tap", its JSON, "tap").
                setMethodCallHandler { call, result ->
                    if (call.method == "RSDigCenterMethodChannel_digEvent") {
                        val valMap = call.arguments as? Map<*, *>
                        val eventId = valMap?.get("evt_id")?.toString()
                        if (eventId != null) {
                            val data = valMap.toJson()
                            digVModel.sendDigRequest(DigRequest(eventId, data, eventId))
                        }
                        result.success(null)
                    } else {
                        result.notImplemented()
                    }
                }
            }
    }

    private fun closePreviewEditor() {
        // Hides the editor and passes the current scan id and page type through unchanged.
        commonShootVModel.showPreviewEditor(
            false,
            commonShootVModel.currentScanId(),
            commonShootVModel.pageType()
        )
    }

}
