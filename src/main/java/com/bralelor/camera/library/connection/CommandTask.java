/*
 * Sends one framed command from the command executor. When the socket is down it reports failure
 * through the callback; otherwise it registers the callback with the dispatcher and then writes
 * the bytes.
 */
package com.bralelor.camera.library.connection;

public class CommandTask implements Runnable {
    public final DeviceConnector connector;
    public final CameraCommand command;
    public final DeviceConnector.ResponseCallback callback;

    public CommandTask(DeviceConnector connector, CameraCommand command, DeviceConnector.ResponseCallback callback) {
        this.connector = connector;
        this.command = command;
        this.callback = callback;
    }

    @Override
    public void run() {
        // 尚未连接
        if (!this.connector.getSocket().isSocketConnected()) {
            this.callback.onSendFailed(command);
            return;
        }

        // Registering before the send means a reply that arrives at once already finds its
        // callback.
        this.connector.getDispatcher().registerCallback(command, callback);
        this.connector.getSocket().send(command.getBody());
        try {
            // Holds this executor thread for 80 ms after each send, which spaces out consecutive
            // commands queued on it.
            Thread.sleep(80);
        } catch (InterruptedException e) {
            this.connector.getTag();
        }
    }
}
