/* Stand-in for the Flutter embedding (io.flutter, not served by any registry): only the members the app calls; no Dart VM runs. */
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterEngineConnectionRegistry;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.TextureRegistry;
import java.lang.reflect.Method;

/**
 * Holds the messenger (DartExecutor), the navigation channel and the plugins of one engine. Like the
 * real engine, the constructor registers the generated plugins (io.flutter.plugins.GeneratedPluginRegistrant).
 */
public class FlutterEngine {
    private final Context context;
    private final DartExecutor dartExecutor;
    private final NavigationChannel navigationChannel;
    private final PlatformViewRegistry.Impl platformViewRegistry = new PlatformViewRegistry.Impl();
    private final TextureRegistry renderer = new TextureRegistry.Impl();
    private final FlutterEngineConnectionRegistry pluginRegistry;
    private boolean destroyed;

    public FlutterEngine(Context context) {
        this(context, true);
    }

    public FlutterEngine(Context context, boolean automaticallyRegisterPlugins) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Unlike the real engine, which builds its executor on a native FlutterJNI and an asset
        // manager, this one makes a bare executor, so no native library loads and no Dart code can
        // run.
        this.dartExecutor = new DartExecutor();
        this.navigationChannel = new NavigationChannel(dartExecutor);
        this.pluginRegistry = new FlutterEngineConnectionRegistry(this.context, this);
        if (automaticallyRegisterPlugins) {
            registerGeneratedPlugins();
        }
    }

    private void registerGeneratedPlugins() {
        try {
            Class<?> registrant = Class.forName("io.flutter.plugins.GeneratedPluginRegistrant");
            Method registerWith = registrant.getDeclaredMethod("registerWith", FlutterEngine.class);
            registerWith.invoke(null, this);
        } catch (Exception e) {
            android.util.Log.w("FlutterEngine", "Tried to automatically register plugins with FlutterEngine ("
                    + this + ") but could not find or invoke the GeneratedPluginRegistrant.");
        }
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public NavigationChannel getNavigationChannel() {
        return navigationChannel;
    }

    public PluginRegistry getPlugins() {
        return pluginRegistry;
    }

    public TextureRegistry getRenderer() {
        return renderer;
    }

    public PlatformViewRegistry getPlatformViewRegistry() {
        return platformViewRegistry;
    }

    /** Stand-in: the activity a FlutterActivity/FlutterFragment attached this engine to. */
    public FlutterEngineConnectionRegistry getActivityControlSurface() {
        return pluginRegistry;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Unlike the real destroy, this one releases no native resources and notifies no engine
     * lifecycle listeners; it only removes plugins and clears the channel handlers.
     */
    public void destroy() {
        if (destroyed) {
            return;
        }
        pluginRegistry.destroy();
        dartExecutor.onDetachedFromJNI();
        destroyed = true;
    }
}
