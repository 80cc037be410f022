/*
 * Serves as a Netty future listener that keeps a FscClientApiImp client with the host and port it
 * was built with.
 */
package app.net.client;

import com.brinovia.wifi.tcp.FscClientApiImp;

import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

public final class ClientConnectListener implements GenericFutureListener {

    public final FscClientApiImp client;
    public final String host;
    public final int port;

    public ClientConnectListener(FscClientApiImp client, String host, int port) {
        this.client = client;
        this.host = host;
        this.port = port;
    }

    /**
     * The completion callback ignores the finished future, whether it succeeded or failed, and
     * reads none of the three stored fields.
     */
    @Override
    public final void operationComplete(Future future) {
    }
}
