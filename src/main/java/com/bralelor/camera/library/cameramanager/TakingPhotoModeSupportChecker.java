/*
 * Reports through the support callback whether the requested photo mode appears usable in the
 * reported mode list. Both public fields must be set before the result arrives.
 */
package com.bralelor.camera.library.cameramanager;

import java.util.ArrayList;

/**
 * 拍照模式是否支持检查
 */
public class TakingPhotoModeSupportChecker implements HZCameraTakingPhotoModeManager.ISupportedTakingPhotoModesResult {
    public HZCameraStateModel.HZTakingPhotoMode takingPhotoMode;
    public HZCameraSettings.HZIIsTakingPhotoModeSupported supportCallback;

    @Override
    public void onModesResult(final ArrayList<Integer> snapTypes) {
        boolean isSupported = false;
        ArrayList<Integer> modes = new ArrayList<>(snapTypes);
        // BLC counts as supported when some mode other than 1 may exist: [1] gives false, while
        // [1, 4] and [4] give true.
        if (takingPhotoMode == HZCameraStateModel.HZTakingPhotoMode.kBLC) {
            // BLC
            if (modes.contains(Integer.valueOf(1))) {
                isSupported = modes.size() >= 2;
            } else {
                isSupported = modes.size() >= 1;
            }
        } else {
            isSupported = modes.contains(takingPhotoMode.getValue());
        }

        supportCallback.onSupported(isSupported);
    }

}
