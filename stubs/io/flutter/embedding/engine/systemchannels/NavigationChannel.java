/* Stand-in for the Flutter embedding (io.flutter, not served by any registry): only the members the app calls; no Dart VM runs. */
package io.flutter.embedding.engine.systemchannels;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends setInitialRoute/pushRoute/popRoute to Dart on "flutter/navigation". The stand-in also keeps the
 * route stack it was told about, as Dart's navigator would.
 */
public class NavigationChannel {
    public final MethodChannel channel;
    private final List<String> routes = new ArrayList<>();

    public NavigationChannel(DartExecutor dartExecutor) {
        channel = new MethodChannel(dartExecutor.getBinaryMessenger(), "flutter/navigation");
    }

    public void setInitialRoute(String initialRoute) {
        routes.clear();
        routes.add(initialRoute);
        channel.invokeMethod("setInitialRoute", initialRoute);
    }

    public void pushRoute(String route) {
        routes.add(route);
        channel.invokeMethod("pushRoute", route);
    }

    public void popRoute() {
        if (!routes.isEmpty()) {
            routes.remove(routes.size() - 1);
        }
        channel.invokeMethod("popRoute", null);
    }

    public void setMethodCallHandler(MethodChannel.MethodCallHandler handler) {
        channel.setMethodCallHandler(handler);
    }

    /** Stand-in: the routes pushed so far, the initial route first. */
    public List<String> getRoutes() {
        return new ArrayList<>(routes);
    }
}
