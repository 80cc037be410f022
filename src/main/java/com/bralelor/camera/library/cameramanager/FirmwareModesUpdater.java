/*
 * Builds the supported photo modes once firmware info arrives. Modes reported by the firmware are
 * appended to a shared collector, and mode 2 is added for certain device models at or above a
 * minimum firmware version. The manager then filters the collector, and the result callback
 * receives the manager's supported modes. On a firmware info error the callback gets whatever
 * supported modes the manager already holds.
 */
package com.bralelor.camera.library.cameramanager;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.velvilix.camera.basic.helper.tools.ThreadSafeList;
import com.velvilix.camera.basic.helper.tools.VersionCompareUtils;
import com.velvilix.camera.firmware.FirmwareModelNormalizer;

import java.util.ArrayList;

/**
 * 收到固件信息后刷新支持的拍照模式
 */
public class FirmwareModesUpdater implements HZCameraConfigure.IFirmwareInfoReceived {
    public final HZCameraTakingPhotoModeManager manager;
    public final ThreadSafeList modeCollector;
    public final HZCameraTakingPhotoModeManager.ISupportedTakingPhotoModesResult result;

    public FirmwareModesUpdater(HZCameraTakingPhotoModeManager manager, ThreadSafeList modeCollector, HZCameraTakingPhotoModeManager.ISupportedTakingPhotoModesResult result) {
        this.manager = manager;
        this.modeCollector = modeCollector;
        this.result = result;
    }

    @Override
    public void onFirmwareInfoReceived(@NonNull HZFirmwareInfoModel data) {
        // 1.固件上报的拍照模式
        ArrayList<Integer> snapTypes = data.snapTypes;
        if (snapTypes != null) {
            // Reported modes are appended to the collector; a null list adds nothing.
            modeCollector.addAll(snapTypes);
        }
        // 2.按设备型号和固件版本追加模式 2
        if (!TextUtils.isEmpty(data.firmwareVersion) && !TextUtils.isEmpty(data.deviceModel)) {
            String deviceModel = FirmwareModelNormalizer.normalizeModel(data.deviceModel, data.firmwareVersion);
            if (!TextUtils.isEmpty(deviceModel)) {
                // Each pair of checks means at or above a version. For example, model "S8_1" gets
                // mode 2 with firmware "1.4.0" or higher, and "S8_2" with "2.3.4" or higher.
                // Version and model must both be non-empty to reach this point.
                if ((deviceModel.equals("S8_1")
                        && (VersionCompareUtils.isVersionGreater(data.firmwareVersion, "1.4.0")
                        || "1.4.0".equals(data.firmwareVersion)))
                        ||(deviceModel.equals("S8_2")
                        && (VersionCompareUtils.isVersionGreater(data.firmwareVersion, "2.3.4")
                        || "2.3.4".equals(data.firmwareVersion)))) {
                    modeCollector.add(Integer.valueOf(2));
                }
            }
        }
        // The callback reads manager.supportedModes only after this filter call, so it sees
        // whatever that call leaves there.
        manager.filterSupportedModes(modeCollector);
        if (result != null) {
            result.onModesResult(manager.supportedModes);
        }
    }

    @Override
    public void onFirmwareInfoError(HZCameraEvent event, int code) {
        if (result != null) {
            result.onModesResult(manager.supportedModes);
        }
    }

}
