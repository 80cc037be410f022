/*
 * Connects native code to a Flutter preview editor. attachEngine stores the engine and binds the
 * "CapturePreviewEditor" channel, so it must run before openPreviewEditor or exitPreviewEditor,
 * which push or pop the editor route on that engine. When Flutter sends "onClosePreviewEditor",
 * the stored closeCallback is posted through postWrapped.
 */
package com.ellario.android

import com.lansaren.android.postWrapped
import com.lansaren.android.flutter.base.RsFlutterChannel
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.viewmodel.RsViewModel
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class CapturePreviewEditorViewModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {
    var closeCallback: (() -> Unit)? = null

    private lateinit var engine: FlutterEngine

    private val flutterMethodChannel = object : RsFlutterChannel() {
        override fun handleMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
            // Only "onClosePreviewEditor" is matched; any other method name falls through without
            // calling result.
            when (methodCall.method) {
                "onClosePreviewEditor" -> {
                    postWrapped {
                        closeCallback?.invoke()
                    }
                    result.success("")
                }
            }
        }
    }

    fun exitPreviewEditor() {
        RsLog.logDefault("flutterPage exitPreviewEditor")
        engine.navigationChannel.popRoute()
    }

    fun attachEngine(engine: FlutterEngine) {
        this.engine = engine
        flutterMethodChannel.attach("CapturePreviewEditor", "", engine)
    }

    fun openPreviewEditor(offlineId: String, scanId: String, callback: (() -> Unit)? = null) {
        RsLog.logDefault("flutterPage openPreviewEditor")
        // A null callback keeps whatever closeCallback was stored before, so an earlier callback
        // stays active.
        callback?.let {
            closeCallback = callback
        }
        // Values are inserted as given, for example offlineId "a1" and scanId "s2" give
        // "/capture_preview_editor?offlineId=a1&scanId=s2&overlay=1".
        engine.navigationChannel.pushRoute("/capture_preview_editor?offlineId=$offlineId&scanId=$scanId&overlay=1")
    }
}
