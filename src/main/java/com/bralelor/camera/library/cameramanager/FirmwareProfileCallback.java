/*
 * Turns firmware info into a firmware version profile. With a non-empty firmware version, the
 * manager's registry selects a profile from the stored firmware data, version and device model. An
 * empty version, null info or a failure reports a null profile instead. The public fields are read
 * without null checks, so they must be assigned before any callback runs.
 */
package com.bralelor.camera.library.cameramanager;

import android.text.TextUtils;

import com.velvilix.camera.firmware.HZFirmwareVersionProfile;

/**
 * 固件信息的回调
 */
public class FirmwareProfileCallback implements HZFirmwareManager.HZIReadFirmwareInfoCallback {

    public HZFirmwareManager.HZIFirmwareStateCallback stateCallback;

    public byte[] firmwareData;

    public HZFirmwareManager firmwareManager;

    @Override
    public void onFirmwareInfo(HZFirmwareInfoModel info) {

        if (info != null && !TextUtils.isEmpty(info.firmwareVersion)) {
            HZFirmwareVersionProfile profile = this.firmwareManager.firmwareRegistry.selectFirmware(this.firmwareData,
                    info.firmwareVersion,
                    info.deviceModel);
            this.stateCallback.onFirmwareState(profile);
        } else {
             this.stateCallback.onFirmwareState(null);
        }
    }

    @Override
    public void onSuccess(HZCameraEvent event) {

    }

    @Override
    public void onFailure(HZCameraEvent event, int errorCode) {
        this.stateCallback.onFirmwareState(null);
    }
}
