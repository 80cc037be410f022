/*
 * Keeps one Flutter engine in FlutterEngineCache under the key "mainEngine". It is created on
 * first request with the "/main_page" initial route and the "mainChina" Dart entrypoint from the
 * app bundle. Callers take either the engine or only its cache key, and the key is valid once
 * getOrCreateEngine has run. destroyEngine removes the key at once and posts the engine's destroy
 * call to run later.
 */
package com.lansaren.dimensionplus

import android.content.Context
import com.lansaren.android.postWrapped
import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.loader.FlutterLoader

class RsAppFlutterEngine {
    companion object {
        /**
         * The initial route is set before the Dart entrypoint is executed, since Flutter reads it
         * when Dart starts.
         */
        fun getOrCreateEngine(context: Context): FlutterEngine {
            val engine = FlutterEngineCache.getInstance().get("mainEngine")
            if (engine == null) {
                val engine = FlutterEngine(context)
                engine.navigationChannel.setInitialRoute("/main_page")
                val loader: FlutterLoader = FlutterInjector.instance().flutterLoader()
                val pathToBundle = loader.findAppBundlePath()
                val entrypoint = DartExecutor.DartEntrypoint(pathToBundle, "mainChina")
                engine.dartExecutor.executeDartEntrypoint(entrypoint)
                FlutterEngineCache.getInstance().put("mainEngine", engine)
                return engine
            }
            return engine
        }

        fun destroyEngine() {
            // Does nothing when no engine is cached. A getOrCreateEngine call made after removal
            // builds a new engine even if the old one has not been destroyed yet.
            val cachedEngine = FlutterEngineCache.getInstance().get("mainEngine") ?: return
            FlutterEngineCache.getInstance().remove("mainEngine")
            postWrapped {
                cachedEngine.destroy()
            }
        }

        /**
         * Calls getOrCreateEngine first so the cache holds an engine under the key, then returns
         * the constant key.
         */
        fun getMainEngineId(context: Context) = getOrCreateEngine(context = context).let {
            "mainEngine"
        }

        fun getMainEngine(context: Context) = getOrCreateEngine(context = context)
    }
}
