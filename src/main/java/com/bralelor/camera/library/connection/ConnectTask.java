/*
 * Opens the shared socket to the given address from the connection executor, with a 30000 ms wait
 * limit.
 */
package com.bralelor.camera.library.connection;

import java.net.InetSocketAddress;

public class ConnectTask implements Runnable {
    public final DeviceConnector connector;
    public final InetSocketAddress address;

    public ConnectTask(DeviceConnector connector, InetSocketAddress address) {
        this.connector = connector;
        this.address = address;
    }

    @Override
    public void run() {
        final int CONNECT_WAIT_TIME = 30000;
        connector.getSocket().connect(address, CONNECT_WAIT_TIME, true);
    }
}
