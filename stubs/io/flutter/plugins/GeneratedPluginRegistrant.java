/* Stand-in for the Flutter embedding (io.flutter, not served by any registry): the file the Flutter tool
 * generates for the app's plugin packages (rs_basic_log, rs_basic_render, rs_auto_test_server_handler,
 * rs_common_photo_picker, rs_ai_functions_common). FlutterEngine's constructor calls registerWith.
 * Plugins are looked up by name, so one that is not in the build is skipped (as the generated file logs
 * a plugin that fails to register). */
package io.flutter.plugins;

import android.util.Log;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";
    private static final String[] PLUGINS = {
            "com.lansaren.rs_auto_test_server_handler.RsAutoTestServerHandlerPlugin",
            "com.lansaren.rs_basic_log.RsBasicLogPlugin",
            "com.lansaren.rs_basic_render.RsBasicRenderPlugin",
            "com.lansaren.rs_common_photo_picker.RsPhotoPickerPlugin",
            "com.rs.ai.functions.common.RsAiFunctionsCommonPlugin",
    };

    public static void registerWith(FlutterEngine flutterEngine) {
        for (String name : PLUGINS) {
            try {
                flutterEngine.getPlugins().add((FlutterPlugin) Class.forName(name).getDeclaredConstructor().newInstance());
            } catch (Exception | LinkageError e) {
                Log.e(TAG, "Error registering plugin " + name, e);
            }
        }
    }
}
