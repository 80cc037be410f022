/*
 * Runs on the command executor to answer every registered response callback with the empty
 * handshake reply and clear them all.
 */
package com.bralelor.camera.library.connection;

public class FlushTask implements Runnable {
    public final DeviceConnector connector;

    public FlushTask(DeviceConnector connector) {
        this.connector = connector;
    }

    @Override
    public void run() {
        this.connector.getDispatcher().cancelAll();
    }
}
