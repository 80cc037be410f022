/* Stand-in for the Flutter embedding (io.flutter, not served by any registry): only the members the app calls; no Dart VM runs. */
package io.flutter.plugin.common;

import android.util.Log;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.List;

public class MethodChannel {
    private static final String TAG = "MethodChannel";
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        // The MethodCall object itself is the message; the real channel first encodes it to bytes
        // with its method codec.
        messenger.send(name, new MethodCall(method, arguments),
                callback == null ? null : reply -> decodeReply(reply, callback));
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : toMessageHandler(handler));
    }

    /** Stand-in: the handler's Result turns into the reply object (see BinaryMessenger). */
    public static BinaryMessenger.BinaryMessageHandler toMessageHandler(MethodCallHandler handler) {
        return (message, reply) -> {
            MethodCall call = (MethodCall) message;
            try {
                handler.onMethodCall(call, new Result() {
                    @Override
                    public void success(Object result) {
                        reply.reply(Collections.singletonList(result));
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        reply.reply(new FlutterException(errorCode, errorMessage, errorDetails));
                    }

                    @Override
                    public void notImplemented() {
                        reply.reply(null);
                    }
                });
            } catch (RuntimeException e) {
                Log.e(TAG, "Failed to handle method call", e);
                // The stack trace goes into details here, while the real channel's error envelope
                // leaves details null and carries the trace in a separate field.
                reply.reply(new FlutterException("error", e.getMessage(), stackTrace(e)));
            }
        };
    }

    /** Stand-in: hands a reply object to the caller's Result. */
    public static void decodeReply(Object reply, Result callback) {
        if (callback == null) {
            return;
        }
        if (reply == null) {
            callback.notImplemented();
        } else if (reply instanceof FlutterException) {
            FlutterException e = (FlutterException) reply;
            callback.error(e.code, e.getMessage(), e.details);
        } else {
            callback.success(((List<?>) reply).get(0));
        }
    }

    private static String stackTrace(Exception e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
