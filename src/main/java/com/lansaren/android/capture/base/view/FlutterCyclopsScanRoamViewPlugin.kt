/*
 * Registers a platform view factory with the Flutter engine on attach and has that same factory
 * release its platform view on detach.
 */
package com.lansaren.android.capture.base.view

import com.lansaren.android.log.RsLog
import io.flutter.embedding.engine.plugins.FlutterPlugin

class FlutterCyclopsScanRoamViewPlugin : FlutterPlugin {

    private val viewFactory = FlutterCyclopsScanRoamViewFactory()

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        RsLog.logDefault("-------+++++++ onAttachedToEngine")
        // Flutter code must request this exact view type to reach the factory.
        binding.platformViewRegistry.registerViewFactory(
            "cyclops_scan_roam_view", viewFactory
        )
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        RsLog.logDefault("-------+++++++ onDetachedFromEngine")
        viewFactory.releasePlatformView()
    }
}
