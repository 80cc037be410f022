/*
 * Bridges the native render view models and the Flutter render pages over five method channels:
 * calls coming in from Dart are logged, decoded and forwarded to the view models, and view-model
 * changes are pushed back to Dart. registerChannels must run first, because it stores the engine
 * and attaches every channel. The Dart "onRenderInit" call then triggers observeRenderState, which
 * replays any stored snapshot and subscribes to the view models' live data. The four view models
 * are created lazily from one shared store, so every handler and observer works on the same
 * instances. Outbound calls either log the reply, run a caller callback on success, or resume a
 * suspended coroutine.
 */
package com.ellario.android

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.google.gson.reflect.TypeToken
import com.lansaren.android.flutter.base.RsFlutterChannel
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RenderSnapshot
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.render.models.OnPointCloudTouchEvent
import com.lansaren.android.render.request.RenderRequest
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.JsonUtil
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.FloorAlignVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.RenderViewModelForFlutter
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import kotlin.coroutines.resume

/**
 * Holds the channel handlers and the outbound calls; all state lives in the shared view models and
 * the engine reference.
 */
class RenderControllerMethodChannelVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {

    /**
     * Set only by registerChannels; the route and navigation methods read it, so calling them
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var engine: FlutterEngine

    /**
     * The factory builds the model reflectively through its ModuleScope constructor, then calls
     * its bindStore method with the same store the lazy reads from. Models created here therefore
     * share that store. The three factories below repeat this for their own classes.
     */
    private val renderViewModelLazy = ViewModelLazy(RenderViewModelForFlutter::class, { storeByLazy().value }, { object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            try {
                val viewModel = modelClass.getConstructor(ModuleScope::class.java)
                    .newInstance(this@RenderControllerMethodChannelVModel.moduleScope)
                val bindStoreMethod = modelClass.getMethod("bindStore",
                    ViewModelStore::class.java)
                // bindStore is looked up by name with a single ViewModelStore parameter, so each
                // created class must declare that exact signature.
                bindStoreMethod.invoke(viewModel,  storeByLazy().value)
                return viewModel
            } catch (e: InstantiationException) {
                throw java.lang.RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw java.lang.RuntimeException("Cannot create an instance of $modelClass", e)
            }
        }
    } })

    private val commonShootVModelLazy = ViewModelLazy(CommonShootVModel::class, { storeByLazy().value }, { object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            try {
                val viewModel = modelClass.getConstructor(ModuleScope::class.java)
                    .newInstance(this@RenderControllerMethodChannelVModel.moduleScope)
                val bindStoreMethod = modelClass.getMethod("bindStore",
                    ViewModelStore::class.java)
                bindStoreMethod.invoke(viewModel,  storeByLazy().value)
                return viewModel
            } catch (e: InstantiationException) {
                throw java.lang.RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw java.lang.RuntimeException("Cannot create an instance of $modelClass", e)
            }
        }
    } })

    private val floorAlignVModelLazy = ViewModelLazy(FloorAlignVModel::class, { storeByLazy().value }, { object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            try {
                val viewModel = modelClass.getConstructor(ModuleScope::class.java)
                    .newInstance(this@RenderControllerMethodChannelVModel.moduleScope)
                val bindStoreMethod = modelClass.getMethod("bindStore",
                    ViewModelStore::class.java)
                bindStoreMethod.invoke(viewModel,  storeByLazy().value)
                return viewModel
            } catch (e: InstantiationException) {
                throw java.lang.RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw java.lang.RuntimeException("Cannot create an instance of $modelClass", e)
            }
        }
    } })

    private val projectDataModelLazy = ViewModelLazy(ProjectDataModel::class, { storeByLazy().value }, { object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            try {
                val viewModel = modelClass.getConstructor(ModuleScope::class.java)
                    .newInstance(this@RenderControllerMethodChannelVModel.moduleScope)
                val bindStoreMethod = modelClass.getMethod("bindStore",
                    ViewModelStore::class.java)
                bindStoreMethod.invoke(viewModel,  storeByLazy().value)
                return viewModel
            } catch (e: InstantiationException) {
                throw java.lang.RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw java.lang.RuntimeException("Cannot create an instance of $modelClass", e)
            }
        }
    } })

    /**
     * Each getter reads the lazy value on every access, so the model is built on first use, not at
     * construction.
     */
    private val renderViewModel: RenderViewModelForFlutter
        get() = renderViewModelLazy.value
    private val commonShootVModel: CommonShootVModel
        get() = commonShootVModelLazy.value
    private val floorAlignVModel: FloorAlignVModel
        get() = floorAlignVModelLazy.value
    private val projectDataModel: ProjectDataModel
        get() = projectDataModelLazy.value

    /**
     * Starts as a no-op, so onDrawFrame calls that arrive before a listener is set are decoded and
     * then dropped.
     */
    var onDrawFrameCallback: (width: Double, height: Double, viewMatrix: FloatArray, projectMatrix: FloatArray) -> Unit = { _, _, _, _->}

    private val controllerChannel = object : RsFlutterChannel() {

        // Answers only "onRenderInit" and "onDrawFrame"; for any other method name, result is
        // never called.
        override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
            val method = call.method
            if (method == "onRenderInit") {
                // observeRenderState is handed to postWrapped and not run here. The success reply
                // below is sent before the observers are registered.
                postWrapped {
                    observeRenderState()
                }
                result.success("")
            } else if (method == "onDrawFrame") {
                runCatching {
                    // A missing width or height becomes 0.0 instead of failing the frame.
                    val width = call.argument<Double>("width") ?: 0.0
                    val height = call.argument<Double>("height") ?: 0.0
                    // A missing matrix makes the !! throw inside runCatching, so the frame is
                    // logged and skipped. Numbers are narrowed to Float, e.g. [1, 0.5] becomes
                    // [1.0f, 0.5f].
                    val viewMatrix = call.argument<List<Number>>("viewMatrix")!!.map { it.toFloat() }.toFloatArray()
                    val projectMatrix = call.argument<List<Number>>("projectMatrix")!!.map { it.toFloat() }.toFloatArray()
                    onDrawFrameCallback(width, height, viewMatrix, projectMatrix)
                }.onFailure { RsLog.logDefault("controllerMethodChannel onDrawFrame --- error ${it.message}") }

                // Sent whether or not decoding succeeded, so Dart never sees a frame error.
                result.success("")
            }
        }
    }

    private val previewChannel = object : RsFlutterChannel() {
        override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
            // The whole call, method plus arguments, is serialized only for the log line below.
            val jsonCall = JsonUtil.toJson(call)
            RsLog.logDefault("previewMethodChannel $jsonCall")
            when (call.method) {
                "selectScan" -> {
                    // The argument must be a bare String scan id; the cast runs before posting, so
                    // any other type throws inside the handler.
                    val scanId = call.arguments as String
                    postWrapped { renderViewModel.setSelectedPointName(scanId) }
                    result.success("")
                }
            }
        }
    }

    private val manualAlignChannel = object : RsFlutterChannel() {
        override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
            val jsonCall = JsonUtil.toJson(call)
            RsLog.logDefault("manualAlignMethodChannel $jsonCall")
            when (call.method) {
                "onScanModified" -> {
                    postWrapped {
                        // A modified scan is reported as an UP touch with an empty name; no reply
                        // is sent to Dart for this method.
                        renderViewModel.postTouchEvent(OnPointCloudTouchEvent(OnPointCloudTouchEvent.Action.UP, ""))
                    }
                }
                "onScanHeightChanged" -> postWrapped {
                    val height = (call.arguments as Double).toFloat()
                    renderViewModel.postHeightTranslate(height)
                }
                "selectScan" -> {
                    val scanId = call.arguments as String
                    postWrapped { renderViewModel.setSelectedPointName(scanId) }
                    result.success("")
                }
            }
        }
    }

    private val floorAlignChannel = object : RsFlutterChannel() {
        override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
            val jsonCall = JsonUtil.toJson(call)
            RsLog.logDefault("floorAlignPageMethodChannel $jsonCall")
            when (call.method) {
                "getOfflineID" -> {
                    // Replies synchronously with the project id; this is the only handler here
                    // that returns data rather than an empty string.
                    result.success(projectDataModel.getProjectId2())
                }
                "onFloorHeightChanged" -> postWrapped {
                    val height = (call.arguments as Double).toFloat()
                    // Passes index 2 alongside the height; the translate-height observer in
                    // observeRenderState forwards only when highlightIndex is 1.
                    renderViewModel.setHighlightIndex(height, 2)
                }
                "onScanModified" -> postWrapped {
                    // A null transform map here differs from confirmFloorAlign, which posts an
                    // empty or filled map.
                    renderViewModel.postGroupAlignResult(true, null)
                }
            }
        }
    }

    private val featureChannel = object : RsFlutterChannel() {
        override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
            val jsonCall = JsonUtil.toJson(call)
            RsLog.logDefault("featurePageMethodChannel $jsonCall")
            // Only back presses are handled. They hide the feature view through the shoot model,
            // and the empty reply goes out before that posted change runs.
            if (call.method == "onBackPressed") {
                postWrapped { commonShootVModel.postShowFeature(false) }
                result.success("")
            }
        }
    }

    /**
     * Registers observeForever observers with no matching removal in this class, so every call
     * adds another full set. A repeated onRenderInit would then make each event reach Dart more
     * than once.
     */
    fun observeRenderState() {
        // A snapshot already stored on the project model is replayed to Dart first, with no
        // completion action.
        projectDataModel.projectModel.renderSnapshot?.let {
            sendRenderSnapshot(it) {}
        }
        // One request may carry both fields; it then sends changeDimension and then
        // moveNodeToVisible.
        renderViewModel.renderRequestLiveData.observeForever { request ->
            request.displayDimension?.let { dimension ->
                controllerChannel.invokeMethod("changeDimension", dimension)
            }
            request.moveInScreenScanId?.let { scanId ->
                moveNodeToVisible(scanId)
            }
        }

        renderViewModel.changeFloorLiveData.observeForever {
            // Sends currentFloor as read at delivery time, not the value the live data emitted.
            val index = renderViewModel.currentFloor
            controllerChannel.invokeMethod("changeFloor", index)
        }
        // The sliders' heights (setHighlightIndex(height, 1)) are forwarded; the Dart side's own
        // onFloorHeightChanged (index 2) is not sent back. They go to the floor-align page when
        // align mode is true, and to the manual-align page otherwise.
        renderViewModel.translateHeightLiveData.observeForever {
            if (renderViewModel.highlightIndex == 1) {
                if (floorAlignVModel.floorAlignMode.value == true) {
                    floorAlignChannel.invokeMethod("changeFloorHeight", it)
                } else {
                    manualAlignChannel.invokeMethod("changeScanHeight", it)
                }
            }
        }
        renderViewModel.groupAlignActionLiveData.observeForever {
            // true saves, false cancels, and null does nothing.
            if (it == true) confirmFloorAlign() else if (it == false) cancelFloorAlign()
        }
        floorAlignVModel.floorAligned.observeForever {
            // A null aligned index is ignored; otherwise the controller page switches to that
            // floor.
            it?.let { index -> controllerChannel.invokeMethod("changeFloor", index) }
        }
        renderViewModel.selectedPointLiveData.observeForever {
            // An empty selection is normalized back to "" on the render model, and the preview
            // page is told to clear its highlight.
            if (it.isEmpty()) {
                renderViewModel.setSelectedPointName("")
                previewChannel.invokeMethod("clearSelect")
            }
        }
        projectDataModel.scanCloseUpUpdateLive.observeForever { scanIds ->
            sendUpdateScans(scanIds) {}
        }
    }

    /**
     * Fire-and-forget: Dart's reply is only logged, and nothing reaches the caller.
     */
    fun moveNodeToVisible(scanId: String) {
        RsLog.logDefault("moveNodeToVisible")
        controllerChannel.invokeMethod("moveNodeToVisible", scanId, object : MethodChannel.Result {
            override fun success(result: Any?) {
                RsLog.logDefault("moveNodeToVisible success")
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                RsLog.logDefault("moveNodeToVisible error")
            }

            override fun notImplemented() {
                RsLog.logDefault("moveNodeToVisible notImplemented")
            }
        })
    }

    fun moveScanToCenter(scanId: String) {
        RsLog.logDefault("moveScanToCenter")
        // The payload is a JSON string, not a map, e.g. {"scanId":"s1","duration":300}.
        val json = JSONObject()
        json.put("scanId", scanId)
        json.put("duration", 300)
        controllerChannel.invokeMethod("movePointToCenter", json.toString(), object : MethodChannel.Result {
            override fun success(result: Any?) {
                RsLog.logDefault("moveScanToCenter success")
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                RsLog.logDefault("moveScanToCenter error")
            }

            override fun notImplemented() {
                RsLog.logDefault("moveScanToCenter notImplemented")
            }
        })
    }

    /**
     * The caller's action runs only after Dart replies with success. On error or notImplemented it
     * is never invoked, and the failure is only logged.
     */
    fun sendManualAlignSuccess(updateScans: List<String>, call: () -> Unit) {
        RsLog.logDefault("onManualAlignSuccess")
        manualAlignChannel.invokeMethod("onManualAlignSuccess", updateScans, object : MethodChannel.Result {
            override fun success(result: Any?) {
                postWrapped {
                    call()
                }
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                RsLog.logDefault("onManualAlignSuccess error")
            }

            override fun notImplemented() {
                RsLog.logDefault("onManualAlignSuccess notImplemented")
            }
        })
    }

    /**
     * Same contract as sendManualAlignSuccess, but sent on the floor-align channel.
     */
    fun sendFloorAlignSuccess(updateScans: List<String>, call: () -> Unit) {
        RsLog.logDefault("onFloorAlignSuccess")
        floorAlignChannel.invokeMethod("onFloorAlignSuccess", updateScans, object : MethodChannel.Result {
            override fun success(result: Any?) {
                postWrapped {
                    call()
                }
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                RsLog.logDefault("confirmFloorAlign error")
            }

            override fun notImplemented() {
                RsLog.logDefault("confirmFloorAlign notImplemented")
            }
        })
    }

    /**
     * Stores the engine and attaches the five channels under fixed names that the Dart side must
     * use.
     */
    fun registerChannels(engine: FlutterEngine) {
        this.engine = engine
        controllerChannel.attach("RSCaptureRenderController", "", engine)
        previewChannel.attach("RSCaptureRenderPreview", "", engine)
        manualAlignChannel.attach("RSCaptureRenderManualAlign", "", engine)
        floorAlignChannel.attach("RSCaptureFloorAlignPage", "", engine)
        featureChannel.attach("FeaturePageViewModel", "", engine)
    }

    /**
     * Suspends until Dart replies. A success payload is converted with toString and parsed as a
     * RenderSnapshot; error and notImplemented resume with null instead of throwing.
     */
    suspend fun renderSnapshot(): RenderSnapshot? {
        return suspendCancellableCoroutine { coroutine ->
            RsLog.logDefault("renderSnapshot")
            controllerChannel.invokeMethod("renderSnapshot", null, object : MethodChannel.Result {
                override fun success(result: Any?) {
                    RsLog.logDefault("renderSnapshot success $result")
                    coroutine.resume(JsonUtil.fromJson(result.toString(), RenderSnapshot::class.java))
                }

                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                    RsLog.logDefault("renderSnapshot error")
                    coroutine.resume(null)
                }

                override fun notImplemented() {
                    RsLog.logDefault("renderSnapshot notImplemented")
                    coroutine.resume(null)
                }
            })
        }
    }

    /**
     * Fire-and-forget; the reply is only logged.
     */
    fun resumeRender() {
        RsLog.logDefault("resumeRender")
        controllerChannel.invokeMethod("resumeRender", null, object : MethodChannel.Result {
            override fun success(result: Any?) {
                RsLog.logDefault("resumeRender success")
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                RsLog.logDefault("resumeRender error")
            }

            override fun notImplemented() {
                RsLog.logDefault("resumeRender notImplemented")
            }
        })
    }

    /**
     * Fire-and-forget like resumeRender; no cleanup happens on the native side here.
     */
    fun releaseResources() {
        RsLog.logDefault("releaseResources")
        controllerChannel.invokeMethod("releaseResources", null, object : MethodChannel.Result {
            override fun success(result: Any?) {
                RsLog.logDefault("releaseResources success")
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                RsLog.logDefault("releaseResources error")
            }

            override fun notImplemented() {
                RsLog.logDefault("releaseResources notImplemented")
            }
        })
    }

    /**
     * Sends the changed scan ids to the controller page; call runs only on a success reply.
     */
    fun sendUpdateScans(updateScans: List<String>, call: () -> Unit) {
        RsLog.logDefault("updateScans")
        controllerChannel.invokeMethod("updateScans", updateScans, object : MethodChannel.Result {
            override fun success(result: Any?) {
                postWrapped {
                    call()
                }
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                RsLog.logDefault("updateScans error")
            }

            override fun notImplemented() {
                RsLog.logDefault("updateScans notImplemented")
            }
        })
    }

    /**
     * Each reply path ends in exactly one posted callback invocation, so the caller always gets
     * either a matrix or null.
     */
    fun getScanTransform(scanId: String, callback: (floatArray: FloatArray?) -> Unit) {
        controllerChannel.invokeMethod("getTransform", scanId, object : MethodChannel.Result {
            override fun success(result: Any?) {
                RsLog.logDefault("getScanTransform success $result")
                postWrapped {
                    // The reply must be a String; a different type throws from this cast inside
                    // the posted block before callback runs.
                    result as String
                    if (result.isEmpty()) {
                        callback(null)
                    } else {
                        // The reply is read as a JSON number array, e.g. "[1,0,0,1]" becomes a
                        // FloatArray of four floats. An empty string means no transform and yields
                        // null.
                        callback(JsonUtil.objectFromJson(result, object : TypeToken<FloatArray>() {}.type))
                    }
                }
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                RsLog.logDefault("getScanTransform error $errorCode")
                postWrapped { callback(null) }
            }

            override fun notImplemented() {
                RsLog.logDefault("getScanTransform notImplemented")
                postWrapped { callback(null) }
            }
        })
    }

    fun sendRenderSnapshot(renderSnapshot: RenderSnapshot, call: () -> Unit) {
        RsLog.logDefault("applyRenderSnapshot")
        // The snapshot is sent as a JSON string, mirroring how renderSnapshot parses the reply.
        controllerChannel.invokeMethod("applyRenderSnapshot", JsonUtil.toJson(renderSnapshot), object : MethodChannel.Result {
            override fun success(result: Any?) {
                RsLog.logDefault("applyRenderSnapshot success $result")
                postWrapped {
                    call()
                }
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                RsLog.logDefault("applyRenderSnapshot error")
            }

            override fun notImplemented() {
                RsLog.logDefault("applyRenderSnapshot notImplemented")
            }
        })
    }

    /**
     * Returns true on any success reply regardless of its payload, and false on error or
     * notImplemented.
     */
    suspend fun captureScreen(): Boolean {
        return suspendCancellableCoroutine { coroutine->
            RsLog.logDefault("captureScreen")
            // The display file lookup is forced non-null, so a missing file throws here before
            // Dart is called.
            val displayFile = ProjectFileManager.getDisplayFile(projectDataModel.getProjectId2())!!
            controllerChannel.invokeMethod("captureScreen", displayFile.absolutePath, object : MethodChannel.Result {
                override fun success(result: Any?) {
                    coroutine.resume(true)
                }

                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                    RsLog.logDefault("captureScreen error")
                    coroutine.resume(false)
                }

                override fun notImplemented() {
                    RsLog.logDefault("captureScreen notImplemented")
                    coroutine.resume(false)
                }
            })
        }
    }

    fun cancelFloorAlign() {
        // Sent with no result callback, so any reply or failure is not observed.
        floorAlignChannel.invokeMethod("cancel")
    }

    fun cancelManualAlign() {
        manualAlignChannel.invokeMethod("cancel")
    }

    /**
     * Asks the floor-align page to save, then reports the outcome to the render model as a map
     * from scan id to matrix.
     */
    fun confirmFloorAlign() {
        RsLog.logDefault("confirmFloorAlign")
        floorAlignChannel.invokeMethod("save", null, object : MethodChannel.Result {
            override fun success(result: Any?) {
                RsLog.logDefault("confirmFloorAlign success")
                // The reply must be a String; an empty one means nothing moved, and it posts an
                // empty map rather than null.
                result as String
                if (result.isEmpty()) {
                    postWrapped {
                        renderViewModel.postGroupAlignResult(true, emptyMap())
                    }
                } else {
                    // The reply is a JSON object of arrays, e.g. {"s1":[1,0,0,1]}, which becomes
                    // s1 mapped to four floats. It is parsed in the reply callback before posting.
                    val transformsJSON = JSONObject(result)
                    // LinkedHashMap keeps entries in the order the JSON key iterator produced
                    // them.
                    val abTransforms = LinkedHashMap<String, FloatArray>()
                    val iterator = transformsJSON.keys()
                    while (iterator.hasNext()) {
                        val key = iterator.next()
                        val type = object : TypeToken<FloatArray>() {}.type
                        val abMatrix = JsonUtil.objectFromJson<FloatArray>(transformsJSON.optJSONArray(key).toString(), type)
                        abTransforms[key] = abMatrix
                    }
                    postWrapped {
                        renderViewModel.postGroupAlignResult(true, abTransforms)
                    }
                }
            }

            // On error nothing is posted, so the render model gets no group-align result for this
            // save.
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                RsLog.logDefault("confirmFloorAlign error")
            }

            override fun notImplemented() {
                RsLog.logDefault("confirmFloorAlign notImplemented")
            }
        })
    }

    fun enterFeatureEdit() {
        RsLog.logDefault("flutterPage enterFeatureEdit")
        // The offline id travels as a route query parameter, so the feature page receives it from
        // the route rather than a channel call.
        engine.navigationChannel.pushRoute("/capture_feature_page?offlineId=${projectDataModel.getProjectId2()}")
    }

    fun noOp() {
    }

    fun enterFloorAlign() {
        RsLog.logDefault("flutterPage enterFloorAlign")
        val showFloor = false
        // The render model is switched before the route is pushed, so the dimension change goes
        // out before the page opens.
        renderViewModel.postRenderRequest(RenderRequest(displayDimension = 3, isShowFeature = false))
        engine.navigationChannel.pushRoute("/capture_floor_align_page")
        // Sent after the route push; render is enabled with showFloor fixed to false.
        floorAlignChannel.invokeMethod("initParam", mapOf("enableRender" to true, "showFloor" to showFloor))
    }

    fun enterManualAlign(scanId: String) {
        RsLog.logDefault("flutterPage enterManualAlign")
        // Uses dimension 2, where floor align uses 3; the scan id and offline id are passed as
        // route query parameters.
        renderViewModel.postRenderRequest(RenderRequest(displayDimension = 2, isShowFeature = false))
        engine.navigationChannel.pushRoute("/manual_align?offlineId=${projectDataModel.getProjectId2()}&scanId=$scanId")
    }

    fun exitFeatureEdit() {
        RsLog.logDefault("flutterPage existFeatureEdit")
        // onExit is sent before the pop; unlike the align exits, no render request restores the
        // feature view.
        featureChannel.invokeMethod("onExit")
        engine.navigationChannel.popRoute()
    }

    fun exitFloorAlign() {
        RsLog.logDefault("flutterPage exitFloorAlign")
        // Restores the feature view, notifies the page, then pops. exitManualAlign repeats the
        // same three steps on its own channel.
        renderViewModel.postRenderRequest(RenderRequest(isShowFeature = true))
        floorAlignChannel.invokeMethod("onExit")
        engine.navigationChannel.popRoute()
    }

    fun exitManualAlign() {
        RsLog.logDefault("flutterPage existManualAlign")
        renderViewModel.postRenderRequest(RenderRequest(isShowFeature = true))
        manualAlignChannel.invokeMethod("onExit")
        engine.navigationChannel.popRoute()
    }

}
