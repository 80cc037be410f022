/* Stand-in for the Flutter embedding (io.flutter, not served by any registry): only the members the app calls; no Dart VM runs. */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The engine's messenger. Platform handlers (set by MethodChannel.setMethodCallHandler) receive what
 * "Dart" sends; as no Dart code runs, a test or host plays the Dart side with
 * {@link #invokeMethodFromDart} / {@link #handleMessageFromDart} and {@link #setDartMethodCallHandler}.
 * Calls run on the caller's thread.
 */
public class DartMessenger implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> platformHandlers = new ConcurrentHashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new ConcurrentHashMap<>();

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            platformHandlers.remove(channel);
        } else {
            platformHandlers.put(channel, handler);
        }
    }

    /** Platform to Dart: reaches the Dart-side handler, or replies null (no handler), as the engine does. */
    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        BinaryMessageHandler handler = dartHandlers.get(channel);
        BinaryReply reply = callback != null ? callback : r -> { };
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }

    public boolean hasMessageHandler(String channel) {
        return platformHandlers.containsKey(channel);
    }

    /** Dart to platform: delivers a message to the platform handler of the channel; replies null if none. */
    public void handleMessageFromDart(String channel, Object message, BinaryReply reply) {
        BinaryMessageHandler handler = platformHandlers.get(channel);
        BinaryReply r = reply != null ? reply : x -> { };
        if (handler == null) {
            r.reply(null);
        } else {
            handler.onMessage(message, r);
        }
    }

    /** Dart to platform: a method call on a MethodChannel; the handler's answer comes back through result. */
    public void invokeMethodFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        handleMessageFromDart(channel, new MethodCall(method, arguments), reply -> MethodChannel.decodeReply(reply, result));
    }

    /** Plays the Dart side of a channel: answers the platform's invokeMethod calls on it; null removes it. */
    public void setDartMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            dartHandlers.remove(channel);
        } else {
            dartHandlers.put(channel, MethodChannel.toMessageHandler(handler));
        }
    }

    void clear() {
        platformHandlers.clear();
        dartHandlers.clear();
    }

}
