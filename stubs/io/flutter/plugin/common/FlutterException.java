/* Stand-in for the Flutter embedding (io.flutter, not served by any registry): only the members the app calls; no Dart VM runs. */
package io.flutter.plugin.common;

public class FlutterException extends RuntimeException {
    public final String code;
    public final Object details;

    public FlutterException(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
