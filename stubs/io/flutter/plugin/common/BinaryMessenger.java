/* Stand-in for the Flutter embedding (io.flutter, not served by any registry): only the members the app calls; no Dart VM runs. */
package io.flutter.plugin.common;

/**
 * Messages pass as objects (no byte encoding): a MethodChannel sends a MethodCall and gets back
 * null (not implemented), a FlutterException (error) or a one-element list holding the success value.
 */
public interface BinaryMessenger {
    /** Platform to Dart. */
    void send(String channel, Object message, BinaryReply callback);

    default void send(String channel, Object message) {
        send(channel, message, null);
    }

    /** Registers the platform handler for messages Dart sends on this channel; null removes it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
