/*
 * Wraps a java.net.Socket so callers can connect, write bytes or a whole stream, and hear about
 * connection events through a listener that is always cast to DeviceConnector. After a successful
 * connect, an InputStreamObserver thread reads incoming bytes, stamps lastReceiveTime and forwards
 * each chunk to the listener. When keep-alive is requested, a KeepAliveSender thread writes a
 * fixed packet whenever nothing has been sent for keepAliveInterval. Both threads reach back into
 * this object only through weakly held connectionRef and keepAliveRef objects and the static
 * accessors. The connected flag makes connectInternal and closeAndNotify run once per cycle, and
 * each close installs a fresh unconnected Socket so the same connector can connect again.
 */
package com.velvilix.camera.basic.helper.tools;

import com.bralelor.camera.library.command.FileTransferCommandHandler;
import com.bralelor.camera.library.command2.ByteUtils;
import com.bralelor.camera.library.connection.DeviceConnector;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;

public class SocketConnector {
    private String logTag = "HZConnector";

    /**
     * In which situation does the connection be closed.
     */
    public enum CloseReason {
        kNormal,                        // no reason
        kExceptionOccurs,               // I/O exception occurs
        kCloseByRemoteServer,           // the input observer thread detected the end of the stream
        kCloseByNoKeepAlivePacketReceived   // No KeepAlive-Packet has been received in a certain period and close the connection.
    }

    /**
     * This class reads the socket input, records the receive time and passes the data to the listener.
     * Once the stream ends, it closes this connection with the reason - kCloseByRemoteServer.
     */
    public static class InputStreamObserver extends Thread {
        //== Constant with default value ==
        private String threadName = "InStreamObserverThread";

        //== Status variables ==
        private boolean stopped = false;

        //== Accessories ==
        private WeakReference<InputStream> streamRef;            // to reference the source InputStream which might be proceed out by someone else.
        /**
         * Cast to OwnerCallback when used; its owner field is the SocketConnector whose receive
         * time, listener and disconnect this thread drives. Because the reference is weak, a
         * collected owner makes the thread skip forwarding and skip the final disconnect.
         */
        private WeakReference<ConnectionRef> ownerRef;

        /**
         * Marker type only: run and readLoop cast it to OwnerCallback, so any other implementation
         * fails with ClassCastException.
         */
        public static interface ConnectionRef {
        }

        /**
         * Both references are weak, so the caller must keep the stream and owner reachable for the
         * thread to use them.
         */
        public InputStreamObserver(InputStream stream, ConnectionRef owner) {
            this.streamRef = new WeakReference<>(stream);
            this.ownerRef = new WeakReference<>(owner);
            setName("HZObserver");
        }


        /**
         * Closing the stream makes a blocked read in readLoop end or throw, so run falls through
         * to its disconnect step. When this is called from closeAndNotify, connected is already
         * false, so that disconnect returns at once.
         */
        public void shutdown() {
            stopped = true;
            if (streamRef != null) {
                InputStream stream = streamRef.get();
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ioe) {

                    }
                    streamRef = null;
                }
            }
            ownerRef = null;
        }

        @Override
        public void run() {
            super.run();

            // A shutdown before the thread starts makes it exit without reading or disconnecting.
            if (stopped) {
                return;
            }

            if (streamRef == null) {
                return;
            }

            // An IOException, including one caused by shutdown closing the stream, ends reading
            // the same way as end of stream does.
            try {
                InputStream stream = streamRef.get();
                if (stream != null) {
                    readLoop(stream);
                }

            } catch (IOException ioe) {
            }

            // Whether the stream ended or failed, the owner is closed with kCloseByRemoteServer,
            // which closeAndNotify reports as notifySendComplete unless the connection was already
            // closed.
            if (ownerRef != null) {
                ConnectionRef owner = ownerRef.get();
                if (owner != null) {
                    SocketConnector.disconnectFrom(((OwnerCallback) owner).owner, CloseReason.kCloseByRemoteServer);
                }
            }

        }

        /**
         * Reads up to 2048 bytes at a time until end of stream and copies each read into an array
         * of exactly that length, so the listener never sees leftover buffer bytes. For example,
         * 5000 bytes could arrive as chunks of 2048, 2048 and 904, each forwarded separately. The
         * returned total is not used by run.
         */
        private int readLoop(InputStream stream) throws IOException {
            int len = 0;
            int totalLen = 0;
            byte[] buf = new byte[2048];
            while ((len = stream.read(buf, 0, 2048)) != -1) {
                byte[] data = new byte[len];
                System.arraycopy(buf, 0, data, 0, len);
                if (ownerRef != null) {
                    ConnectionRef owner = ownerRef.get();
                    if (owner != null) {
                        OwnerCallback callback = (OwnerCallback) owner;
                        // The receive time is stamped for every chunk before forwarding, even when
                        // no listener is set.
                        SocketConnector.setLastReceiveTime(callback.owner, System.currentTimeMillis());
                        if (SocketConnector.getListener(callback.owner) != null) {
                            ((DeviceConnector) SocketConnector.getListener(callback.owner)).sendBytes(data);
                        }
                    }
                }
                totalLen += len;
            }

            return totalLen;
        }

    }

    /**
     * This class is used to control the connecting retry logic.
     */
    public static class RetryPolicy {
        public SocketAddress address;
        public int port;

        /**
         * With maxRetries at 1, canRetry is true only until the first incrementRetry: a count of 0
         * gives true and a count of 1 gives false.
         */
        private int maxRetries = 1;
        private int retryCount = 0;

        public RetryPolicy(SocketAddress address, int port) {
            this.address = address;
            this.port = port;
        }

        public boolean canRetry() {
            return retryCount < maxRetries;
        }

        public void resetRetries() {
            retryCount = 0;
        }

        public void incrementRetry() {
            retryCount++;
        }
    }

    /**
     * This class sends a KeepAlive-Packet whenever nothing has been sent within the
     * <p>constant</p> - <code>keepAliveInterval</code>, and then lets the owner check the connection
     * thru <code>onKeepAliveCheck()</code>.
     */
    public static class KeepAliveSender extends Thread {
        //== Constant with default value ==
        private static String threadName = "HZKeepAlive";
        /**
         * Fixed 13-byte packet, written unchanged on each keep-alive.
         */
        private static byte[] keepAlivePacket = new byte[]{0x02, 0x02, 0x02, 0x02, 0x07, 0x03, 0x01, 0x0F, 0x0F, 0x0F, 0x0F, 0x07, 0x07};
        /**
         * Static, so changing it affects every sender. It is both the idle threshold and the sleep
         * between checks, in milliseconds.
         */
        public static long keepAliveInterval = 1000;

        public static long idleTimeout = 1000 * 5;

        //== Status variables ==
        private boolean stopped = false;

        //== Accessories ==
        private WeakReference<OutputStream> outputRef;  // To send Keep-Alive packet.
        private WeakReference<KeepAliveOwner> ownerRef;     // To check the idle status triggered by this object.

        /**
         * Only KeepAliveChecker implementations work here, since run casts to it to reach its
         * owner.
         */
        public static interface KeepAliveOwner {
            void onKeepAliveCheck();
        }

        public KeepAliveSender(OutputStream stream, KeepAliveOwner owner) {
            this.outputRef = new WeakReference<>(stream);
            this.ownerRef = new WeakReference<>(owner);
            setName(threadName);
        }


        /**
         * Clearing outputRef ends the loop at its next check, but a thread inside Thread.sleep
         * finishes that sleep first. The socket's stream is closed by closeAndNotify, not here.
         */
        public void shutdown() {
            stopped = true;
            this.outputRef = null;
            this.ownerRef = null;
        }

        @Override
        public void run() {
            super.run();

            try {
                // Each pass takes about keepAliveInterval. With 1000 ms: if the last send was 400
                // ms ago the thread only sleeps. If it was 1200 ms ago, or lastSendTime is still 0
                // after resetTimestamps, it writes the packet, lets the owner check, then sleeps.
                while (!stopped && outputRef != null) {
                    // Detect idle status.
                    if (ownerRef != null) {
                        KeepAliveOwner owner = ownerRef.get();
                        if (owner != null) {
                            // Writing the keep-alive packet does not update lastSendTime, so
                            // without calls to send the packet goes out on every pass.
                            boolean timeout = ((System.currentTimeMillis() - SocketConnector.getLastSendTime(((KeepAliveChecker) owner).owner)) > keepAliveInterval);
                            if (!timeout) {
                                Thread.sleep(keepAliveInterval);
                                continue;
                            }
                        }
                    }

                    // Send Keep-Alive packet
                    if (outputRef != null) {
                        OutputStream output = outputRef.get();
                        if (output != null) {
                            // writeBytes takes the SocketConnector class lock, so this packet
                            // cannot interleave with bytes written by send or sendStream.
                            SocketConnector.writeBytes(output, keepAlivePacket);
                            if (ownerRef != null) {
                                KeepAliveOwner owner = ownerRef.get();
                                if (owner != null)
                                    ((KeepAliveChecker) owner).onKeepAliveCheck();
                            }
                        }
                    }

                    Thread.sleep(keepAliveInterval);
                }
            } catch (InterruptedException ie) {
                if (ownerRef != null) {
                    KeepAliveOwner owner = ownerRef.get();
                    if (owner != null) {
                        SocketConnector.getLogTag(((KeepAliveChecker) owner).owner);
                    }
                }
            } catch (IOException ioe) {
                if (ownerRef != null) {
                    KeepAliveOwner owner = ownerRef.get();
                    if (owner != null) {
                        SocketConnector.getLogTag(((KeepAliveChecker) owner).owner);
                    }
                }
            }
        }
    }

    /**
     * Marker interface; sendStream casts a non-null callback to FileTransferCommandHandler.
     */
    public interface ProgressCallback {
    }

    /**
     * Marker interface; every listener call casts it to DeviceConnector.
     */
    public interface ConnectionListener {
    }

    //== Accessories ==
    private InputStream inputStream;                    // used to receive data
    /**
     * Set by startKeepAlive, or fetched lazily by send and sendStream; closeAndNotify closes it
     * and sets it to null.
     */
    private OutputStream outputStream;
    private InputStreamObserver inputObserver;
    private KeepAliveSender keepAliveSender;
    private ConnectionListener listener;
    private RetryPolicy retryPolicy;
    /**
     * Created once per connector and reused across reconnects. The threads hold these objects only
     * weakly, so these fields are what keep them reachable.
     */
    private InputStreamObserver.ConnectionRef connectionRef = new OwnerCallback(this);
    private KeepAliveSender.KeepAliveOwner keepAliveRef = new KeepAliveChecker(this);

    //== Status variables ==
    private long lastSendTime;               // used to decide when to send a KeepAlive-Packet
    private long lastReceiveTime;            // time of the last received data

    private Boolean connected = false;        // used to block repeated connect request and prevent disconnect twice.

    /**
     * Replaced with a new Socket after every failed connect and every close, because a closed
     * Socket cannot be connected again.
     */
    private Socket socket;
    /**
     * send and sendStream both synchronize on this object, so their writes never interleave.
     */
    private Boolean writeLock = true;

    private Socket newSocket() {
        return new Socket();
    }

    /**
     * Only prepares an unconnected socket and zero timestamps; no thread or I/O starts until a
     * connect call.
     */
    public SocketConnector(ConnectionListener listener) {
        this.socket = newSocket();

        resetTimestamps();

        this.listener = listener;
    }

    //== Accessors ==
    public static long getLastReceiveTime(SocketConnector connector) {
        return connector.lastReceiveTime;
    }

    public static ConnectionListener getListener(SocketConnector connector) {
        return connector.listener;
    }

    public static String getLogTag(SocketConnector connector) {
        return connector.logTag;
    }

    public static long getLastSendTime(SocketConnector connector) {
        return connector.lastSendTime;
    }

    public static RetryPolicy getRetryPolicy(SocketConnector connector) {
        return connector.retryPolicy;
    }

    public static long setLastReceiveTime(SocketConnector connector, long time) {
        connector.lastReceiveTime = time;
        return time;
    }

    public static long setLastSendTime(SocketConnector connector, long time) {
        connector.lastSendTime = time;
        return time;
    }

    /**
     * With retry true, closeAndNotify tears down the connection but calls no listener method.
     */
    public static void closeFrom(SocketConnector connector, CloseReason reason, boolean retry) {
        connector.closeAndNotify(reason, retry);
    }

    /**
     * Lets callers make a retry attempt, which adds to the existing RetryPolicy count instead of
     * creating a new policy.
     */
    public static void connectFrom(SocketConnector connector, SocketAddress address, int port, boolean sendKeepAlive, boolean retry) {
        connector.connectInternal(address, port, sendKeepAlive, retry);
    }

    public static void disconnectFrom(SocketConnector connector, CloseReason reason) {
        connector.closeAndNotify(reason, false);
    }

    private void resetTimestamps() {
        this.lastReceiveTime = 0;
        this.lastSendTime = 0;
    }

    /**
     * Runs once per connection, because a non-null observer makes repeat calls no-ops until
     * closeAndNotify clears it. If the input stream cannot be obtained, the connection closes with
     * kExceptionOccurs. The lock is reentrant, so calling the synchronized closeAndNotify from
     * here is allowed.
     */
    private synchronized void startInputObserver() {
        if (inputObserver != null)
            return;

        try {
            this.inputStream = socket.getInputStream();
        } catch (IOException ioe) {
            disconnectWithReason(CloseReason.kExceptionOccurs);
            return;
        }
        inputObserver = new InputStreamObserver(inputStream, connectionRef);
        inputObserver.start();
    }

    /**
     * Also stores the output stream that send and sendStream then reuse.
     */
    private synchronized void startKeepAlive() {
        if (keepAliveSender != null)
            return;

        try {
            this.outputStream = socket.getOutputStream();
        } catch (IOException ioe) {
            disconnectWithReason(CloseReason.kExceptionOccurs);
            return;
        }
        keepAliveSender = new KeepAliveSender(outputStream, keepAliveRef);
        keepAliveSender.start();
    }

    /**
     * Always a non-retry attempt: a failure calls disconnect on the listener and a success calls
     * reconnect.
     */
    public void connect(SocketAddress address, int port, boolean sendKeepAlive) {
        connectInternal(address, port, sendKeepAlive, false);
    }

    public synchronized boolean isSocketConnected() {
        if (socket.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing while already connected. Only keep-alive connections track retries: a first or
     * non-retry attempt creates a new RetryPolicy, and a retry raises the existing count.
     */
    private synchronized void connectInternal(SocketAddress address, int port, boolean sendKeepAlive, boolean retry) {
        if (connected)
            return;

        // Example: connect(..., true) creates a policy with count 0. A failed retry through
        // connectFrom(..., true, true) raises it to 1, canRetry becomes false, and the listener
        // gets notifyTimeout.
        if (sendKeepAlive) {
            if (retryPolicy == null || !retry) {
                retryPolicy = new RetryPolicy(address, port);
            } else
                retryPolicy.incrementRetry();
        }

        try {
            // Blocks the calling thread, which holds this object's lock, until the attempt
            // succeeds or throws.
            socket.connect(address, port);
        } catch (IOException ioe) {
            // On failure the socket is discarded and replaced so the next attempt starts from a
            // fresh Socket, and both timestamps go back to 0.
            if (socket != null) {
                if (socket.isConnected()) {
                    try {
                        socket.close();
                    } catch (IOException ioe2) {
                    }
                }
                socket = null;
            }

            socket = newSocket();
            resetTimestamps();

            // A non-retry failure reports disconnect. A retry failure reports notifyTimeout only
            // once keep-alive retries are used up; otherwise nothing is reported.
            if (listener != null) {
                if (!retry) {
                    ((DeviceConnector) listener).disconnect();
                } else {
                    if (sendKeepAlive && !retryPolicy.canRetry()) {
                        ((DeviceConnector) listener).notifyTimeout();
                    }
                }
            }
            return;
        }

        // connected is set before the threads start, so a failure inside startInputObserver or
        // startKeepAlive can still close through closeAndNotify, which returns early unless
        // connected is true.
        if (socket.isConnected()) {
            connected = true;

            this.lastReceiveTime = System.currentTimeMillis();
            startInputObserver();

            if (sendKeepAlive) {
                // A successful connect clears the retry count, so a later failure gets a full set
                // of retries again.
                retryPolicy.resetRetries();
                startKeepAlive();
            }

            // Only non-retry connects report reconnect to the listener.
            if (listener != null && !retry) {
                ((DeviceConnector) listener).reconnect();
            }
        }
    }

    public void disconnect() {
        disconnectWithReason(CloseReason.kNormal);
    }

    private void disconnectWithReason(CloseReason reason) {
        closeAndNotify(reason, false);
    }

    /**
     * Tears down in this order: streams, socket, observer thread, timestamps, keep-alive thread,
     * then the listener. The early return when not connected turns repeated closes from the
     * observer, a failed write or the caller into no-ops.
     */
    private synchronized void closeAndNotify(CloseReason closeReason, boolean retry) {
        if (!connected)
            return;

        if (inputStream != null) {
            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException ioe) {
            }
        }

        if (outputStream != null) {
            try {
                outputStream.close();
                outputStream = null;
            } catch (IOException ioe) {
            }
        }

        // Input and output are shut down before the socket is closed. Any IOException is ignored,
        // and the finally block still installs a fresh socket and clears connected.
        try {
            if (socket != null) {
                if (!socket.isClosed()) {
                    if (!socket.isInputShutdown())
                        socket.shutdownInput();

                    if (!socket.isOutputShutdown())
                        socket.shutdownOutput();

                    if (!socket.isClosed())
                        socket.close();
                }
            }
        } catch (IOException ioe) {
        } finally {
            socket = newSocket();
            connected = false;
        }

        // The observer is stopped after connected is false, so its own closing disconnectFrom call
        // finds the connection already closed.
        if (inputObserver != null) {
            inputObserver.shutdown();
            inputObserver = null;
        }

        resetTimestamps();

        if (keepAliveSender != null) {
            keepAliveSender.shutdown();
            keepAliveSender = null;
        }

        String log = "drop. - " + retry;

        // With retry true no listener method is called. Otherwise each reason maps to one
        // DeviceConnector call; for example, kExceptionOccurs maps to notifySocketError.
        if (listener != null) {
            if (!retry) {
                switch (closeReason) {
                    case kNormal:
                        ((DeviceConnector) listener).stopListening();
                        break;

                    case kExceptionOccurs:
                        ((DeviceConnector) listener).notifySocketError();
                        break;
                    case kCloseByRemoteServer:
                        ((DeviceConnector) listener).notifySendComplete();
                        break;
                    case kCloseByNoKeepAlivePacketReceived:
                        ((DeviceConnector) listener).notifyTimeout();
                        break;
                }

            }
        }
    }

    /**
     * Static synchronized, so writes from every connector and every keep-alive thread run one at a
     * time under the class lock. A null stream is skipped without error.
     */
    private static synchronized void writeSynchronized(OutputStream stream, byte[] data) throws IOException {
        if (stream == null)
            return;
        stream.write(data);
        stream.flush();
    }

    public static void writeBytes(OutputStream stream, byte[] src) throws IOException {
        writeSynchronized(stream, src);
    }

    /**
     * If no keep-alive sender has set the output stream, it is fetched here. Before a connect,
     * getOutputStream throws, and the close that follows does nothing because connected is false.
     * lastSendTime is updated only after a successful write, which delays the next keep-alive
     * packet.
     */
    public void send(byte[] data) {
        synchronized (writeLock) {
            if (outputStream == null) {
                try {
                    outputStream = socket.getOutputStream();
                } catch (IOException ioe) {
                    disconnectWithReason(CloseReason.kExceptionOccurs);
                    return;
                }
            }

            if (outputStream != null) {
                try {
                    writeBytes(outputStream, data);
                    lastSendTime = System.currentTimeMillis();
                } catch (IOException ioe) {
                    disconnectWithReason(CloseReason.kExceptionOccurs);
                }
            }
        }
    }

    /**
     * Copies the source to the socket in chunks of up to 2048 bytes, reports progress as a
     * percentage of totalLen, and stops once more than totalLen bytes have been read.
     */
    public void sendStream(InputStream stream, long totalLen, ProgressCallback callback) {

        synchronized (writeLock) {
            if (outputStream == null) {
                try {
                    outputStream = socket.getOutputStream();
                } catch (IOException ioe) {
                    disconnectWithReason(CloseReason.kExceptionOccurs);
                    return;
                }
            }

            // A null source sends nothing and reports no progress.
            if (stream == null)
                return;

            if (outputStream != null) {
                try {
                    if (callback != null) {
                        // The callback is expected to be a FileTransferCommandHandler.
                        FileTransferCommandHandler handler = (FileTransferCommandHandler) callback;
                    }

                    int len = 0;
                    int totalSent = 0;

                    byte[] buf = new byte[2048];
                    while ((len = stream.read(buf, 0, 2048)) != -1) {
                        totalSent += len;
                        // If it is less than buf.length, then below code should be invoked to filter invalid data.
                        if (len < buf.length) {
                            byte[] data = ByteUtils.copyOfRange(buf, 0, len);
                            writeBytes(outputStream, data);
                        } else {
                            writeBytes(outputStream, buf);
                        }
                        Arrays.fill(buf, (byte) 0x00);
                        lastSendTime = System.currentTimeMillis();

                        // Example with totalLen 5000: reads of 2048, 2048 and 904 report 40, 81
                        // and 100 percent. The chunk that crosses totalLen is still written, then
                        // the loop stops without reporting it, so a totalLen of 0 writes one chunk
                        // and ends.
                        if (totalSent <= totalLen) {
                            if (callback != null) {
                                int percents = (int) ((float) totalSent / totalLen * 100);
                                ((FileTransferCommandHandler) callback).notifyProgress(percents);
                            }
                        } else {
                            break;
                        }

                    }

                    String send = "Send stream total length: " + totalSent;

                    if (callback != null) {
                        FileTransferCommandHandler handler = (FileTransferCommandHandler) callback;
                    }

                } catch (IOException ioe) {
                    // A failed read or write closes the connection with kExceptionOccurs.
                    disconnectWithReason(CloseReason.kExceptionOccurs);
                }
            }
        }
    }
}
