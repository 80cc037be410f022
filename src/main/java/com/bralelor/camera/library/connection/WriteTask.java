/*
 * Feeds received bytes into the dispatcher's frame splitting and routing on whichever executor
 * runs the task; sendBytes queues it on the command executor.
 */
package com.bralelor.camera.library.connection;

public class WriteTask implements Runnable {
    public final DeviceConnector connector;
    public final byte[] bytes;

    public WriteTask(DeviceConnector connector, byte[] bytes) {
        this.connector = connector;
        this.bytes = bytes;
    }

    @Override
    public void run() {
        connector.getDispatcher().receiveBytes(bytes);
    }
}
