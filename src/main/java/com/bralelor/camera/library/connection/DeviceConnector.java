/*
 * Serves as the single process-wide entry point for camera traffic. It owns one socket, one
 * response dispatcher and two executors: one for connecting and disconnecting, and one for
 * commands and incoming bytes. Callers queue work as task objects, and the tasks reach back
 * through the protected getters for the socket and the dispatcher. Connection events go to one
 * optional ConnectionListener; the stop, timeout, send-complete and socket-error notifications
 * each first queue a flush that answers every pending callback with an empty reply.
 */
package com.bralelor.camera.library.connection;

import com.bralelor.camera.library.command2.ByteUtils;
import com.velvilix.camera.basic.helper.tools.SocketConnector;
import com.velvilix.camera.basic.helper.tools.TaskExecutor;

import java.net.InetSocketAddress;

public class DeviceConnector implements SocketConnector.ConnectionListener {
    public static DeviceConnector instance;
    public String tag = "HZDeviceConnector";
    public SocketConnector socket;
    public ConnectionListener listener;
    public TaskExecutor connectionThread;
    public TaskExecutor commandThread;
    public ResponseDispatcher dispatcher;

    public DeviceConnector() {
        // The socket is built with this instance as its listener, and the dispatcher starts its
        // timeout thread while it is being constructed.
        socket = new SocketConnector(this);
        dispatcher = new ResponseDispatcher();

        ensureConnectionThread();
        ensureCommandThread();
    }

    protected SocketConnector getSocket() {
        return socket;
    }

    protected ResponseDispatcher getDispatcher() {
        return dispatcher;
    }

    protected String getTag() {
        return tag;
    }

    synchronized public static DeviceConnector getInstance() {
        if (instance == null) {
            instance = new DeviceConnector();
        }
        return instance;
    }

    public void checkConnection() {
        // Queues a task that closes the socket if it is connected; nothing here opens a new
        // connection.
        ReconnectTask task = new ReconnectTask(this);
        connectionThread.execute(task);
    }

    public void sendCommand(CameraCommand command, ResponseCallback callback) {
        // A null command is dropped without calling the callback.
        if (command == null) {
            return;
        }
        String commandSimpleString = ByteUtils.toUtf8String(command.getBody());
        String cmdLog = "Command: " + commandSimpleString;
        // The actual send runs later on the command executor, where CommandTask checks the
        // connection and reports onSendFailed.
        CommandTask task = new CommandTask(this, command, callback);
        commandThread.execute(task);
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public void setDefaultCallback(ResponseCallback callback) {
        dispatcher.setDefaultCallback(callback);
    }

    public void connect(InetSocketAddress address) {
        ConnectTask task = new ConnectTask(this, address);
        connectionThread.execute(task);
    }

    public void sendBytes(byte[] bytes) {
        // Routes the bytes into ResponseDispatcher.receiveBytes on the command executor, so frame
        // splitting and dispatch share that executor with command sends.
        commandThread.execute(new WriteTask(this, bytes));
    }

    public void disconnect() {
        // Only the listener is told; the socket is not closed here.
        if (listener != null) {
            listener.onConnectionLost();
        }
    }

    public void reconnect() {
        // Replaces any stopped executor, then reports onConnected only if the socket is already
        // connected; it never starts a connection itself.
        ensureConnectionThread();
        ensureCommandThread();
        if (this.listener != null) {
            if (socket != null ? socket.isSocketConnected() : false) {
                this.listener.onConnected();
            }
        }
    }

    public void stopListening() {
        // The flush is only queued, not run here, so the listener may hear of the stop before
        // pending callbacks get the empty reply.
        runOnCommandThread();
        if (listener != null) {
            listener.onStop();
        }
    }

    public void notifyTimeout() {
        runOnCommandThread();
        if (listener != null) {
            listener.onReceiveTimeout();
        }
    }

    public void notifySendComplete() {
        runOnCommandThread();
        if (listener != null) {
            listener.onSendComplete();
        }
    }

    public void notifySocketError() {
        runOnCommandThread();
        if (listener != null) {
            listener.onSocketError();
        }
    }

    public final void runOnCommandThread() {
        // Queues a FlushTask, which gives every registered callback the empty handshake reply and
        // clears them all; nothing is queued when no command executor exists.
        if (commandThread != null) {
            FlushTask task = new FlushTask(this);
            commandThread.execute(task);
        }
    }

    public final synchronized void ensureConnectionThread() {
        // A stopped executor is discarded and recreated under the instance lock, so later execute
        // calls reach a fresh one.
        if (connectionThread != null && !connectionThread.isRunning()) {
            connectionThread = null;
        }
        if (connectionThread == null) {
            connectionThread = new TaskExecutor("HZConnection");
        }
    }

    public final synchronized void ensureCommandThread() {
        if (commandThread != null && !commandThread.isRunning()) {
            commandThread = null;
        }
        if (commandThread == null) {
            commandThread = new TaskExecutor("HZCommand");
        }
    }

    /**
     * Callback contract used by the dispatcher and its timeout thread. Returning true from
     * handleResponse removes the callback, the timestamp is refreshed on each matched reply, and a
     * callback whose timestamp is older than getTimeout milliseconds is dropped.
     */
    public interface ResponseCallback {
        // 返回 true 表示处理完毕，回调将被移除
        boolean handleResponse(CameraProtocol.Reply response);
        int getTimeout();
        void refreshTimestamp();
        long getTimestamp();
        void onSendFailed(CameraProtocol.Identifiable packet);
        void setId(String id);
    }

    public interface SendCallback extends ResponseCallback, SocketConnector.ProgressCallback {

    }

    public static abstract class AbstractResponseCallback implements ResponseCallback {
        public long timestamp;

        public AbstractResponseCallback()
        {
            // The timeout clock starts when the callback is constructed, not when its command is
            // sent.
            timestamp = System.currentTimeMillis();
        }

        public void refreshTimestamp()
        {
            timestamp = System.currentTimeMillis();
        }

        public long getTimestamp()
        {
            return timestamp;
        }

        public void setId(String id){
            // 子类实现
        }

        public int getTimeout()
        {
            // 默认超时时间为 30s
            return 30 * 1000;
        }
    }

    public interface ConnectionListener {
        /**
         * 连接后的事件
         */
        void onConnected();

        /**
         * 当连接断开
         */
        void onConnectionLost();

        /**
         * 停止连接
         */
        void onStop();

        /**
         * 通信超时
         */
        void onReceiveTimeout();

        /**
         * 发送完成
         */
        void onSendComplete();

        /**
         * Socket错误
         */
        void onSocketError();
    }
}
