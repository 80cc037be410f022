/*
 * A ConnectionRef that only holds the SocketConnector it was created for.
 */
package com.velvilix.camera.basic.helper.tools;

/**
 * 当前连接控制器
 */
public class OwnerCallback implements SocketConnector.InputStreamObserver.ConnectionRef {
    public final SocketConnector owner;

    public OwnerCallback(SocketConnector conn) {
        this.owner = conn;
    }
}
