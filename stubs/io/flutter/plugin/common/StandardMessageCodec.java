/* Stand-in for the Flutter embedding (io.flutter, not served by any registry): only the members the app calls; no Dart VM runs. */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** Messages pass as objects in the stand-in messenger, so the codec only passes through what was handed to it. */
public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    @Override
    public ByteBuffer encodeMessage(Object message) {
        return message instanceof ByteBuffer ? (ByteBuffer) message : null;
    }

    @Override
    public Object decodeMessage(ByteBuffer message) {
        return message;
    }
}
