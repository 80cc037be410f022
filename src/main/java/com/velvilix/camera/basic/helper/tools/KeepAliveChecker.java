/*
 * Keep-alive callback for a SocketConnector. Each check stamps the current time as the connector's
 * last send time and measures how long ago the last packet arrived. When that gap reaches
 * KeepAliveSender.idleTimeout, it closes the connection with the no-keep-alive reason and
 * reconnects to the retry policy's address and port.
 */
package com.velvilix.camera.basic.helper.tools;

public class KeepAliveChecker implements SocketConnector.KeepAliveSender.KeepAliveOwner {
    public final SocketConnector owner;

    public KeepAliveChecker(SocketConnector owner) {
        this.owner = owner;
    }

    @Override
    public void onKeepAliveCheck() {
        SocketConnector.getLogTag(owner);

        SocketConnector.setLastSendTime(owner, System.currentTimeMillis());

        long seentLastReceived = System.currentTimeMillis() - SocketConnector.getLastReceiveTime(owner);
        long idleTimeout = SocketConnector.KeepAliveSender.idleTimeout;
        // A last receive time of 0 or less is never judged dead. With a 30000 ms timeout, a last
        // packet 31000 ms ago triggers the reconnect.
        boolean isDead = SocketConnector.getLastReceiveTime(owner) > 0 && seentLastReceived >= idleTimeout;
        if (isDead) {
            SocketConnector.getLogTag(owner);

            SocketConnector.closeFrom(owner, SocketConnector.CloseReason.kCloseByNoKeepAlivePacketReceived, true);
            SocketConnector.connectFrom(owner, SocketConnector.getRetryPolicy(owner).address, SocketConnector.getRetryPolicy(owner).port, true, true);
        }
    }
}
