/*
 * Gives process-wide access to camera firmware: it sends the get-firmware-info command over the
 * shared DeviceConnector and owns a FirmwareCatalog created with it. FileTransferCallbackWrapper
 * forwards transfer progress and results to a delegate and closes the source stream once the
 * transfer ends.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.command2.GetFirmwareInfoCommand;
import com.bralelor.camera.library.connection.DeviceConnector;
import com.velvilix.camera.firmware.FirmwareCatalog;
import com.velvilix.camera.firmware.HZFirmwareVersionProfile;

import java.io.IOException;
import java.io.InputStream;

public class HZFirmwareManager {

    public interface HZIReadFirmwareInfoCallback extends HZICommandCommonResultCallback {

        void onFirmwareInfo(HZFirmwareInfoModel firmwareInfo);
    }

    public interface HZIFirmwareStateCallback {
        void onFirmwareState(HZFirmwareVersionProfile firmwareVersion);
    }

    public static HZFirmwareManager instance;

    public DeviceConnector cameraClient;
    public FirmwareCatalog firmwareRegistry;

    public HZFirmwareManager() {
        firmwareRegistry = new FirmwareCatalog();
        cameraClient = DeviceConnector.getInstance();
    }

    public static HZFirmwareManager getInstance() {
        synchronized (HZFirmwareManager.class) {
            if (instance == null) {
                instance = new HZFirmwareManager();
            }
        }
        return instance;
    }

    ///////////////////////////////////////////////////////////////////

    public void readFirmwareInfo(final HZIReadFirmwareInfoCallback callback) {
        GetFirmwareInfoCommand cmd = new GetFirmwareInfoCommand();
        // The callback is given to the handler twice, once for each of its callback parameters.
        cameraClient.sendCommand(cmd, new FirmwareInfoCommandHandler(this, callback, callback));
    }

    ///////////////////////////////////////////////////////////////////


    public static class FileTransferCallbackWrapper implements HZIFileTransferResultCallback {

        /**
         * Both fields are set by the caller after construction; either may be null.
         */
        public HZIFileTransferResultCallback delegate;
        public InputStream stream;

        @Override
        public void onProgress(int percent) {
            if (delegate != null) {
                delegate.onProgress(percent);
            }
        }

        @Override
        public void onFailure(HZCameraEvent event, int errorCode) {
            // The delegate hears the result before the stream is closed.
            if (delegate != null) {
                delegate.onFailure(event, errorCode);
            }
            closeStream();
        }

        @Override
        public void onSuccess(HZCameraEvent event) {
            if (delegate != null) {
                delegate.onSuccess(event);
            }
            closeStream();
        }

        /**
         * A failed close is ignored and the field keeps its reference, so a second terminal call
         * closes the same stream again.
         */
        public final void closeStream() {
            if (stream != null) {
                try {
                    stream.close();

                } catch (IOException e) {
                }
            }
        }
    }
}
