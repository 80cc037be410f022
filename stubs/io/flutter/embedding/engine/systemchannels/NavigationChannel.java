/* Stand-in for the Flutter embedding (io.flutter, not served by any registry): only the members the app calls; no Dart VM runs. */
package io.flutter.embedding.engine.systemchannels;

import android.os.Handler;
import android.os.Looper;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends setInitialRoute/pushRoute/popRoute to Dart on "flutter/navigation". The stand-in also keeps the
 * route stack it was told about, as Dart's navigator would, and, as Dart's router does once it has built the
 * new route, reports the shown route's location back on the channel (routeInformationUpdated).
 */
public class NavigationChannel {
    public final MethodChannel channel;
    private final List<String> routes = new ArrayList<>();
    private final DartMessenger dart;

    public NavigationChannel(DartExecutor dartExecutor) {
        dart = dartExecutor.getBinaryMessenger();
        channel = new MethodChannel(dart, "flutter/navigation");
    }

    /** Dart's router, after its next frame: the location of the route on top (JSON arguments, as the channel's codec gives). */
    private void reportRoute() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!routes.isEmpty()) {
                try {
                    dart.invokeMethodFromDart("flutter/navigation", "routeInformationUpdated",
                            new JSONObject().put("location", routes.get(routes.size() - 1)), null);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    public void setInitialRoute(String initialRoute) {
        routes.clear();
        routes.add(initialRoute);
        channel.invokeMethod("setInitialRoute", initialRoute);
        reportRoute();
    }

    public void pushRoute(String route) {
        routes.add(route);
        channel.invokeMethod("pushRoute", route);
        reportRoute();
    }

    public void popRoute() {
        if (!routes.isEmpty()) {
            routes.remove(routes.size() - 1);
        }
        channel.invokeMethod("popRoute", null);
        reportRoute();
    }

    public void setMethodCallHandler(MethodChannel.MethodCallHandler handler) {
        channel.setMethodCallHandler(handler);
    }

    /** Stand-in: the routes pushed so far, the initial route first. */
    public List<String> getRoutes() {
        return new ArrayList<>(routes);
    }
}
