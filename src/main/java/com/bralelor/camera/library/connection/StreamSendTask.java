/*
 * Streams a packet's input over the socket and reports progress to the callback. The callback,
 * packet and connector fields must all be assigned before run, since no constructor sets them.
 */
package com.bralelor.camera.library.connection;

public class StreamSendTask implements Runnable {
    public DeviceConnector.SendCallback callback;
    public StreamPacket packet;
    public DeviceConnector connector;

    @Override
    public void run() {
        if (!connector.getSocket().isSocketConnected()) {
            callback.onSendFailed(packet);
            return;
        }
        connector.getDispatcher().registerCallback(packet, callback);
        connector.getSocket().sendStream(packet.getStream(), packet.getLength(), callback);
    }
}
