/*
 * Streamed packet whose wire length adds 1036 framing bytes to bodyLength, so a 100-byte body
 * gives 1136.
 */
package com.bralelor.camera.library.connection;

public abstract class StreamPacket extends Packet {
    public long bodyLength;

    public long getLength() {
        return CameraProtocol.header.length
                + CameraProtocol.trailer.length
                + 1
                + 1024
                + bodyLength;
    }
}
