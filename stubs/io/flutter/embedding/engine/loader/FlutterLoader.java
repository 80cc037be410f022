/* Stand-in for the Flutter embedding (io.flutter, not served by any registry): only the members the app calls; no Dart VM runs. */
package io.flutter.embedding.engine.loader;

public class FlutterLoader {
    /** The bundle path the Flutter tool uses for an app's Dart assets. */
    public String findAppBundlePath() {
        return "flutter_assets";
    }
}
