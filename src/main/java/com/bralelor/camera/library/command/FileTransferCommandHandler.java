/*
 * Adds a file-transfer progress callback and a 120000 timeout to the common reply handling.
 */
package com.bralelor.camera.library.command;

import com.bralelor.camera.library.cameramanager.HZIFileTransferResultCallback;
import com.bralelor.camera.library.connection.DeviceConnector;

public class FileTransferCommandHandler extends CommonCommandHandler implements DeviceConnector.SendCallback{

    public HZIFileTransferResultCallback callback;

    /**
     * Passing null leaves both the failure callback and commandCallback null, so replies skip
     * status checks and no success is reported.
     */
    protected FileTransferCommandHandler() {
        super(null);
    }

    @Override
    public int getTimeout() {
        return 120 * 1000;
    }

    public void notifyProgress(int progress) {
        if (callback != null) {
            callback.onProgress(progress);
        }
    }
}
