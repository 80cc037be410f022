/*
 * Keeps one Flutter engine for the capture screen in the global FlutterEngineCache under a fixed
 * key, so later callers reuse the running Dart code instead of starting it again. The engine is
 * built from the application context, so it does not hold the caller's Activity.
 */
package com.lansaren.android.structure.flutter

import android.content.Context

import com.tencent.matrix.trace.core.AppMethodBeat

import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor

object CaptureMainFlutterEngine {
    // Returns the cached capture engine, creating and caching it on first use.
    @JvmStatic
    fun getOrCreateEngine(context: Context): FlutterEngine {
        AppMethodBeat.i(125343)
        val engine = FlutterEngineCache.getInstance().get("captureMainEngine")
        if (engine == null) {
            val engine2 = FlutterEngine(context.getApplicationContext())
            // The initial route has to be set before the entrypoint runs, because Dart reads it
            // once at startup.
            engine2.getNavigationChannel().setInitialRoute("/capture_main_page")
            // Runs the Dart function named capture from the app bundle instead of main.
            engine2.getDartExecutor().executeDartEntrypoint(
                DartExecutor.DartEntrypoint(FlutterInjector.instance().flutterLoader().findAppBundlePath(), "capture")
            )
            FlutterEngineCache.getInstance().put("captureMainEngine", engine2)
            AppMethodBeat.o(125343)
            return engine2
        }
        AppMethodBeat.o(125343)
        return engine
    }
}
