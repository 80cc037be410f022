/*
 * A test screen whose buttons open Flutter pages in two ways. One is a default `FlutterActivity`
 * that starts its own engine on a route. The other is a `FlutterActivity` attached to an engine
 * kept in `FlutterEngineCache` under the id "captureEngine" and started at the Dart entrypoint
 * "capture". Three buttons share that cache id. Two of them always replace the cached engine with
 * a new one on their own route, while the floor-manage button reuses whatever engine is cached, so
 * the page it shows depends on which button ran before it.
 */
package com.lansaren.dimensionplus.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.lansaren.android.flutter.RsProjectModelFlutter
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.dimensionplus.R
import io.flutter.FlutterInjector
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor.DartEntrypoint

class FlutterTestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flutter_test)

        findViewById<Button>(R.id.openAppPage).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {

                // The default intent makes `FlutterActivity` create a fresh engine. "route" sets
                // its initial route, and "destroy_engine_with_activity" set to true tears that
                // engine down when the activity ends.
                val intent = FlutterActivity.createDefaultIntent(this@FlutterTestActivity)
                intent.putExtra("route", "/app_module")
                intent.putExtra("destroy_engine_with_activity", true)

                startActivity(intent)
            }
        })

        findViewById<Button>(R.id.openBaseTestPage).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Instantiate a FlutterEngine.
                val flutterEngine = FlutterEngine(application.applicationContext)

                // Start executing Dart code to pre-warm the FlutterEngine.
                flutterEngine.navigationChannel.setInitialRoute("/manual_align");

                val appBundlePath = FlutterInjector.instance().flutterLoader().findAppBundlePath()
                val dartEntrypoint = DartEntrypoint(appBundlePath, "capture")
                flutterEngine.dartExecutor.executeDartEntrypoint(
                    dartEntrypoint
                )

                // Cache the FlutterEngine to be used by FlutterActivity or FlutterFragment.
                val engineId = "captureEngine"
                // Any engine already under this id is destroyed before `put` overwrites the entry;
                // otherwise it would keep running with no reference left in the cache.
                FlutterEngineCache.getInstance().get(engineId)?.destroy()
                FlutterEngineCache.getInstance().put(engineId, flutterEngine)

                // An activity built with `withCachedEngine` attaches to the cached engine and by
                // default leaves it alive when it finishes, so the engine stays in the cache for
                // later taps.
                val intent = FlutterActivity.withCachedEngine(engineId).build(this@FlutterTestActivity)
                startActivity(intent)
            }
        })

        findViewById<Button>(R.id.floorManageTest).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Instantiate a FlutterEngine.
                var engineId = "captureEngine"
                // Whatever engine is cached under this id is shown as it stands, whichever route
                // it was started on. For example, after the manual-align button it opens on
                // "/manual_align".
                var flutterEngine: FlutterEngine? = FlutterEngineCache.getInstance().get(engineId);


                // A new engine starting at "/capture_main_page" is built only when nothing is
                // cached under the id.
                if (flutterEngine == null) {
                    flutterEngine = FlutterEngine(application.applicationContext)
                    flutterEngine.navigationChannel.setInitialRoute("/capture_main_page");
                    val appBundlePath = FlutterInjector.instance().flutterLoader().findAppBundlePath()
                    val dartEntrypoint = DartEntrypoint(appBundlePath, "capture")
                    flutterEngine.dartExecutor.executeDartEntrypoint(
                        dartEntrypoint
                    )

                    // Cache the FlutterEngine to be used by FlutterActivity or FlutterFragment.
                    FlutterEngineCache.getInstance().put(engineId, flutterEngine)

                    // Called only for an engine created in this branch, after it has been cached
                    // under the same id.
                    RsProjectModelFlutter.fromEngineId(engineId, null)
                }

                val intent = FlutterActivity.withCachedEngine(engineId).build(this@FlutterTestActivity)
                startActivity(intent)
            }
        })

        findViewById<Button>(R.id.snackBarTest).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Instantiate a FlutterEngine.
                var engineId = "captureEngine"
                // Unlike the floor-manage button, this always builds a new engine on
                // "/capture_cyclops_main_page" and destroys whatever engine was cached under the
                // id.
                var flutterEngine: FlutterEngine = FlutterEngine(application.applicationContext)
                flutterEngine.navigationChannel.setInitialRoute("/capture_cyclops_main_page");
                val appBundlePath = FlutterInjector.instance().flutterLoader().findAppBundlePath()
                val dartEntrypoint = DartEntrypoint(appBundlePath, "capture")
                flutterEngine.dartExecutor.executeDartEntrypoint(
                    dartEntrypoint
                )

                // Cache the FlutterEngine to be used by FlutterActivity or FlutterFragment.
                FlutterEngineCache.getInstance().get(engineId)?.destroy()
                FlutterEngineCache.getInstance().put(engineId, flutterEngine)

                val intent = FlutterActivity.withCachedEngine(engineId).build(this@FlutterTestActivity)
                startActivity(intent)
            }
        })

        findViewById<Button>(R.id.fragmentTest).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // By name: FlutterFragmentTest waits on the manual-align screens, which are not built yet.
                startActivity(Intent().setClassName(this@FlutterTestActivity, "com.lansaren.dimensionplus.activity.FlutterFragmentTest"))
            }
        })

        findViewById<Button>(R.id.personalPageTest).setOnClickListener(object: SafeClickListener() {
            override fun onSafeClick(v: View) {
            }
        })
    }
}
