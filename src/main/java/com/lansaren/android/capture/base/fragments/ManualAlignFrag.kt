/*
 * Hosts a transparent Flutter screen for manual alignment on top of the native view and bridges it
 * to the page's view model. onViewCreated starts a private Flutter engine on the "/manual_align"
 * route, caches it, and attaches a FlutterFragment built from that cache id. It then opens the
 * "manual_align" method channel. Calls arriving from Dart become ManualAlignViewIntents, and
 * renderData pushes only changed view data back to Dart. Touches that start on the slider are
 * routed to the activity. onDestroyView undoes all of this in reverse.
 */
package com.lansaren.android.capture.base.fragments

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.StateHolder
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.base.R
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.postWrapped
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.render.request.RenderRequest
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.BasePage
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.FloorAlignVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel2.align.manual.ManualAlignViewData
import com.ellario.android.viewmodel2.align.manual.ManualAlignViewEvent
import com.ellario.android.viewmodel2.align.manual.ManualAlignViewIntent
import com.ellario.android.viewmodel2.align.manual.ManualAlignViewModel
import com.ellario.android.viewmodel2.align.manual.ManualAlignViewState
import io.flutter.FlutterInjector
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.TransparencyMode
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlin.reflect.KClass

class ManualAlignFrag :
    BasePage<ManualAlignViewModel, ManualAlignViewState, ManualAlignViewData, ManualAlignViewEvent, ManualAlignViewIntent>() {

    /**
     * These four models live in the activity's ViewModelStore, so every fragment of the same
     * activity that asks for the same class shares one instance.
     */
    private val commonShootVModel by activityViewModelLazy(CommonShootVModel::class)

    private val renderViewModel by activityViewModelLazy(RenderViewModel::class)

    private val floorAlignVModel by activityViewModelLazy(FloorAlignVModel::class)

    private val projectDataModel by activityViewModelLazy(ProjectDataModel::class)

    /**
     * Created enabled; it is registered in onViewCreated and removed in onDestroyView. A back
     * press, including the Dart "cancel" call, sends Cancel with the current isForceAlign flag.
     */
    private val cancelCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                sendIntent(ManualAlignViewIntent.Cancel(viewData.isForceAlign))
            }
        }
    }

    private var flutterEngine: FlutterEngine? = null

    private var flutterFragment: FlutterFragment? = null

    /**
     * Assigned only in onViewCreated; renderData or onDestroyView reaching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var methodChannel: MethodChannel

    /**
     * True from an ACTION_DOWN inside the slider until that gesture's UP or CANCEL, so moves that
     * leave the slider still go to the activity.
     */
    private var sliderTouched = false

    /**
     * These four holders keep the last value sent over the channel. Because they start at 0.0 and
     * false, a first value equal to the start value is never sent.
     */
    private var sliderValue = StateHolder(0.0)

    private var sliderMax = StateHolder(0.0)

    private var sliderMin = StateHolder(0.0)

    private var finishEnabled = StateHolder(false)

    // Activity-scoped view model, created through its ModuleScope constructor and bound to the activity's store
    private fun <VM : ViewModel> activityViewModelLazy(viewModelClass: KClass<VM>): ViewModelLazy<VM> =
        ViewModelLazy(
            viewModelClass,
            { requireActivity().viewModelStore },
            {
                // Every class built here needs a public ModuleScope constructor and public
                // bindStore and bindCommonViewModel methods. Otherwise getConstructor or getMethod
                // throws NoSuchMethodException, which these catches do not wrap.
                object : ViewModelProvider.Factory {
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        try {
                            val model = modelClass.getConstructor(ModuleScope::class.java)
                                .newInstance(getFragmentModuleScope())
                            // The model is bound to the activity's store, not the fragment's,
                            // matching the store the lazy delegate looks it up in.
                            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                                .invoke(model, requireActivity().viewModelStore)
                            modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                                .invoke(model, commonViewModel)
                            return model
                        } catch (e: InstantiationException) {
                            throw RuntimeException("Cannot create an instance of $modelClass", e)
                        } catch (e: IllegalAccessException) {
                            throw RuntimeException("Cannot create an instance of $modelClass", e)
                        }
                    }
                }
            }
        )

    /**
     * Unlike the shared models above, this page model is built directly from this fragment's
     * module scope, view lifecycle owner and context.
     */
    override fun createViewModel(): ManualAlignViewModel {
        return ManualAlignViewModel(moduleScope, viewLifecycleOwner, requireContext())
    }

    override fun renderData(viewData: ManualAlignViewData) {
        // Example: xOffset 0.5 after 0.0 sends "sliderValue" 0.5 once; a later render with 0.5
        // again sends nothing.
        if (sliderValue.value != viewData.xOffset) {
            sliderValue.value = viewData.xOffset
            methodChannel.invokeMethod("sliderValue", viewData.xOffset)
        }
        if (sliderMax.value != viewData.yOffset) {
            sliderMax.value = viewData.yOffset
            methodChannel.invokeMethod("sliderMax", viewData.yOffset)
        }
        if (sliderMin.value != viewData.zOffset) {
            sliderMin.value = viewData.zOffset
            methodChannel.invokeMethod("sliderMin", viewData.zOffset)
        }
        if (finishEnabled.value != viewData.isLeftDimension) {
            finishEnabled.value = viewData.isLeftDimension
            methodChannel.invokeMethod("enableFinish", viewData.isLeftDimension)
        }
    }

    override fun handleEvent(viewEvent: ManualAlignViewEvent) {
        // no op
    }

    /**
     * Example: an ACTION_DOWN inside the slider's hit rect sets the flag. That event and the
     * following moves go to the activity's dispatchTouchEventToSuper, and this method returns
     * true. The UP is forwarded too and then clears the flag. A DOWN outside returns false.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) {
            sliderTouched = false
            return false
        }
        // 强拼先 block 手势
        if (viewData.isForceAlign) {
            sliderTouched = false
            return false
        }

        // getHitRect gives the slider's bounds in its parent's coordinates, and the event's x and
        // y are tested against that rectangle.
        val sliderRect = Rect()
        requireView()
            .findViewById<View>(R.id.view_flutter_slider)
            .getHitRect(sliderRect)

        val inside = sliderRect.contains(ev.x.toInt(), ev.y.toInt())

        if (inside && ev.action == MotionEvent.ACTION_DOWN) {
            sliderTouched = true
        }

        if (sliderTouched) {
            // 在 slider 区域，交给 activity 的分发逻辑（跳过 fragment）
            requireBaseActivity().dispatchTouchEventToSuper(ev)

            // Clearing only after forwarding lets the closing event reach the slider, so the next
            // gesture is tested afresh.
            if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
                sliderTouched = false
            }
            return true
        }

        // 其余区域完全交给系统处理
        sliderTouched = false
        return false
    }

    override fun layoutRes(): Int = R.layout.cbase_layout_fragment_manual_align

    override fun onDestroyView() {
        // This repeats the onViewCreated reload with isAligning false for the same selected scan.
        // Nothing happens when no point is selected or findScanById returns null.
        renderViewModel.selectedPoint.value?.let { projectDataModel.findScanById(it) }?.let {
            renderViewModel.updateScanPly(
                projectDataModel.deviceType,
                projectDataModel.serverProjectId2,
                projectDataModel.projectId2,
                it, it.matrixArray,
                reloadTar = true,
                isAligning = false
            )
        }
        // Turns off hiding of the other plys, which the aligning view relies on.
        renderViewModel.notifyRequest(RenderRequest(hidePlyIndexExceptSelected = false))
        cancelCallback.remove()

        flutterFragment?.let {
            // The Flutter fragment sits in the parent's manager, so it outlives this view unless
            // removed here; commitAllowingStateLoss lets removal run even after state is saved.
            parentFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
        flutterFragment = null

        super.onDestroyView()

        // The handler is cleared so no Dart call reaches this fragment once its view is gone.
        methodChannel.setMethodCallHandler(null)

        // The cache id must match the one used in onViewCreated. The engine is removed from the
        // cache and its plugins are dropped. It is destroyed after the Flutter fragment removal has run.
        val eng = FlutterEngineCache.getInstance().get("captureEngine2")
        if (eng != null) {
            FlutterEngineCache.getInstance().remove("captureEngine2")
            eng.plugins.removeAll()
            Handler(Looper.getMainLooper()).post { eng.destroy() }
        }
    }

    override fun renderState(viewState: ManualAlignViewState) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        flutterEngine = FlutterEngine(RsBase.application)
        try {
            // Reflection swaps the DartExecutor's asset manager for the activity's. Any failure is
            // only logged, and startup continues with the engine's own assets.
            FlutterEngine::class.java.getDeclaredField("dartExecutor")
                .run {
                    this.isAccessible = true
                    val dartExecutor = get(flutterEngine)
                    val assets = DartExecutor::class.java.getDeclaredField("assetManager")
                    assets.isAccessible = true
                    assets[dartExecutor] = requireActivity().assets
                }
        } catch (ex: Exception) {
            RsLog.logDefault("--------flutter assert reflect error ${ex.message}")
        }
        // The initial route must be set before executeDartEntrypoint starts Dart, or the route is
        // not applied.
        flutterEngine!!.navigationChannel.setInitialRoute("/manual_align")
        val appBundlePath = FlutterInjector.instance().flutterLoader().findAppBundlePath()
        flutterEngine!!.dartExecutor.executeDartEntrypoint(
            DartExecutor.DartEntrypoint(
                appBundlePath,
                "capture"
            )
        )
        // withCachedEngine looks the engine up by this id when the fragment attaches, so the put
        // must come first.
        FlutterEngineCache.getInstance().put("captureEngine2", flutterEngine)

        val flutterFragment = FlutterFragment
            .withCachedEngine("captureEngine2")
            .transparencyMode(TransparencyMode.transparent)
            .build<FlutterFragment>()

        parentFragmentManager
            .beginTransaction()
            .add(
                R.id.layout_view_container,
                flutterFragment
            )
            .commit()
        this.flutterFragment = flutterFragment

        // The channel name must match the Dart side, and it uses this engine's messenger, so it
        // lives and dies with the engine.
        methodChannel = MethodChannel(
            flutterEngine!!.dartExecutor.binaryMessenger,
            "manual_align"
        )

        // One instance is reused for every slider call; its value is overwritten before each send.
        val sliderChanged = ManualAlignViewIntent.SliderChanged(0.0)

        methodChannel.setMethodCallHandler { methodCall, result ->
            onFlutterMethodCall(this, sliderChanged, methodCall, result)
        }

        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            cancelCallback
        )

        // The selected scan is reloaded with isAligning true; with no selection or no matching
        // scan, nothing is reloaded.
        renderViewModel.selectedPoint.value?.let { projectDataModel.findScanById(it) }?.let {
            renderViewModel.updateScanPly(
                projectDataModel.deviceType,
                projectDataModel.serverProjectId2,
                projectDataModel.projectId2,
                it, it.matrixArray,
                reloadTar = true,
                isAligning = true
            )
        }

    }

    private fun onFlutterMethodCall(
        frag: ManualAlignFrag,
        sliderChanged: ManualAlignViewIntent.SliderChanged,
        methodCall: MethodCall,
        result: MethodChannel.Result
    ) {
        RsLog.logDefault("$methodCall")
        postWrapped {
            // Any method name not listed is ignored, yet still answered with success below.
            when (methodCall.method) {
                "sliderChanged" -> {
                    // The cast fails for any argument that is not a Double, such as an integer
                    // sent from Dart.
                    sliderChanged.value = methodCall.arguments as Double
                    frag.sendIntent(sliderChanged)
                }
                "switchTabChanged" -> {
                    val isFirstTab = methodCall.arguments as Boolean
                    frag.sendIntent(ManualAlignViewIntent.DimensionSwitch(isFirstTab))
                }
                "finish" -> frag.sendIntent(ManualAlignViewIntent.Finish)
                "cancel" -> {
                    // Going through onBackPressed routes Dart's cancel into cancelCallback, the
                    // same path as the system back button.
                    frag.requireActivity().onBackPressed()
                }
            }
        }
        // The reply is sent at once with an empty string, before or regardless of the posted
        // handling.
        result.success("")
    }

}
