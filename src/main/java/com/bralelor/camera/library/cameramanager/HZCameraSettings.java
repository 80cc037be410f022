/*
 * Process-wide entry point for camera settings commands, created lazily through getInstance and
 * bound at construction to the shared DeviceConnector. Date and time sync builds its command here;
 * taking-photo-mode changes are handed to HZCameraTakingPhotoModeManager together with this
 * connector. The nested enums pair each setting with the integer sent for it, and the callback
 * interfaces extend the common result callback with a payload method.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.command.CommonCommandHandler;
import com.bralelor.camera.library.command2.SetDateTimeCommand;
import com.bralelor.camera.library.connection.DeviceConnector;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HZCameraSettings {

    public enum HZWhiteBalanceValue {
        kAuto(0),
        kDaylight(5200),//晴天
        kOvercast(5500),//阴天
        kTungstenFilament(3400),
        Fluorescent(2800);//荧光灯

        private final int mValue;

        HZWhiteBalanceValue(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum HZSteeringEnginePosition {
        kPosition1(0),
        kPosition2(1),
        kPosition3(2),
        kPosition4(3),
        kUnknown(9);

        private final int mValue;

        HZSteeringEnginePosition(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Same contract as the firmware manager's read callback, reachable under the settings class.
     */
    public interface HZIReadFirmwareInfoCallback extends HZFirmwareManager.HZIReadFirmwareInfoCallback {

    }

    public interface HZIReadSystemInfoCallback extends HZICommandCommonResultCallback {

        void onSystemInfo(HZSystemInfoModel systemInfo);
    }

    public interface HZIReadCameraStateCallback extends HZICommandCommonResultCallback {

        void onCameraState(HZCameraStateModel state);
    }

    public interface HZIIsTakingPhotoModeSupported {

        void onSupported(boolean supported);
    }

    public static HZCameraSettings instance;

    public DeviceConnector cameraClient = DeviceConnector.getInstance();

    /**
     * The lock guards only creation; instance is a public static field and is read outside the
     * lock.
     */
    public static HZCameraSettings getInstance() {
        synchronized (HZCameraSettings.class) {
            if (instance == null) {
                instance = new HZCameraSettings();
            }
        }
        return instance;
    }

    public void syncDateTime(final HZICommandCommonResultCallback callback) {
        // Locale.US keeps the 14-digit yyyyMMddHHmmss string in ASCII digits whatever the device
        // locale; the time is the device's current local time in its default zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String dateTime = format.format(new Date());
        SetDateTimeCommand cmd = new SetDateTimeCommand(dateTime);
        cameraClient.sendCommand(cmd, new CommonCommandHandler(callback));
    }

    ///////////////////////////////////////////////////////////////////////////
    // Taking Photo Mode
    ///////////////////////////////////////////////////////////////////////////

    public void setTakingPhotoMode(final HZCameraStateModel.HZTakingPhotoMode mode, final HZICommandCommonResultCallback callback) {

        // Uses this instance's connector; the manager reports failure with 2002 if it is null.
        HZCameraTakingPhotoModeManager.getInstance().setTakingPhotoMode(mode, callback, cameraClient);
    }
}
