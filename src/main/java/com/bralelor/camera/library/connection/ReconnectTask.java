/*
 * Runs on the connection executor and closes the shared socket if it is connected; if it is not
 * connected, the task does nothing.
 */
package com.bralelor.camera.library.connection;

public class ReconnectTask implements Runnable {
    public final DeviceConnector connector;

    public ReconnectTask(DeviceConnector connector) {
        this.connector = connector;
    }

    @Override
    public void run() {
        // 已连接时断开连接
        if (connector.getSocket() != null && connector.getSocket().isSocketConnected()) {
            connector.getSocket().disconnect();
        }
    }
}
