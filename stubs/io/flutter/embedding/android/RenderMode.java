/* Stand-in for the Flutter embedding (io.flutter, not served by any registry): only the members the app calls; no Dart VM runs. */
package io.flutter.embedding.android;

public enum RenderMode {
    surface,
    texture,
    image
}
