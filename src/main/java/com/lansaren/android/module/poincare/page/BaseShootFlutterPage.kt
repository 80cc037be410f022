package com.lansaren.android.module.poincare.page

import android.view.View
import com.lansaren.android.module.poincare.R
import com.lansaren.android.postWrapped
import com.lansaren.android.structure.activity.BaseFragment
import io.flutter.FlutterInjector
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.android.TransparencyMode
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor

/**
 * Flutter layer of the Poincare shoot page. Like the Galois and Pan shoot pages' BaseShootFlutterFrag,
 * it shows the capture engine's main page (entrypoint "capture", route "/capture_main_page", engine
 * cached under "captureMainEngine") in a transparent FlutterFragment above the native pages, and
 * drops the cached engine once the shoot page goes away for good.
 */
class BaseShootFlutterPage : BaseFragment() {

    override fun layoutRes(): Int = R.layout.poincare_layout_fragment_shoot_base_flutter

    override fun onViewModelAvailable(contentView: View) {
        initFlutter()
    }

    private fun initFlutter() {
        // The engine is shared with the other shoot pages under one key; the route and entrypoint
        // are set only when it is first created.
        var flutterEngine = FlutterEngineCache.getInstance()["captureMainEngine"]
        if (flutterEngine == null) {
            flutterEngine = FlutterEngine(requireActivity())
            flutterEngine.navigationChannel.setInitialRoute("/capture_main_page")
            val entrypoint = DartExecutor.DartEntrypoint(FlutterInjector.instance().flutterLoader().findAppBundlePath(), "capture")
            flutterEngine.dartExecutor.executeDartEntrypoint(entrypoint)
            FlutterEngineCache.getInstance().put("captureMainEngine", flutterEngine)
        }

        // Transparent mode with texture rendering keeps the native pages behind the Flutter layer
        // visible.
        val flutterFragment = FlutterFragment.withCachedEngine("captureMainEngine")
            .transparencyMode(TransparencyMode.transparent)
            .renderMode(RenderMode.texture)
            .build<FlutterFragment>()
        if (childFragmentManager.findFragmentById(R.id.flutter_view) == null) {
            childFragmentManager.beginTransaction().apply {
                add(R.id.flutter_view, flutterFragment)
            }.commit()
        }
    }

    override fun onDestroy() {
        // The cached engine is kept while the page is only recreated, so the next instance reuses it.
        if (!isRemoving && activity?.isFinishing != true) {
            super.onDestroy()
            return
        }
        FlutterEngineCache.getInstance()["captureMainEngine"]?.let { flutterEngine ->
            FlutterEngineCache.getInstance().remove("captureMainEngine")
            postWrapped { flutterEngine.destroy() }
        }
        super.onDestroy()
    }
}
