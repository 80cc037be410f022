/*
 * Keeps one shared Flutter engine in FlutterEngineCache under the key "mainEngine", building it on
 * the first request and reusing it afterwards. Creation sets the initial route, runs the
 * "mainChina" Dart entrypoint from the app bundle, and then caches the engine so lookups by id can
 * find it. destroyEngine removes the cache entry before destroying the engine inside runTask, so a
 * later getOrCreateEngine call builds a fresh engine.
 */
package com.lansaren.android

import android.content.Context
import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor

class RsAppFlutterEngine {
    companion object {
        /**
         * Synchronized on the companion so two concurrent first calls cannot both build and cache
         * an engine.
         */
        @Synchronized
        fun getOrCreateEngine(context: Context): FlutterEngine {
            var engine = FlutterEngineCache.getInstance().get("mainEngine")
            if (engine == null) {
                engine = FlutterEngine(context)
                // The initial route has to be set before the Dart entrypoint runs, or it is not
                // picked up.
                engine.navigationChannel.setInitialRoute("/main_page")
                val bundlePath = FlutterInjector.instance().flutterLoader().findAppBundlePath()
                val entrypoint = DartExecutor.DartEntrypoint(bundlePath, "mainChina")
                engine.getDartExecutor().executeDartEntrypoint(entrypoint)
                FlutterEngineCache.getInstance().put("mainEngine", engine)
            }
            return engine
        }

        fun destroyEngine() {
            val engine = FlutterEngineCache.getInstance().get("mainEngine")
            if (engine != null) {
                FlutterEngineCache.getInstance().remove("mainEngine")
                runTask {
                    engine.destroy()
                }
            }
        }

        fun getMainEngine(context: Context): FlutterEngine = getOrCreateEngine(context)

        /**
         * Makes sure an engine is cached before returning its fixed cache key, so a caller can
         * attach by id.
         */
        fun getMainEngineId(context: Context): String {
            getOrCreateEngine(context)
            return "mainEngine"
        }
    }
}
