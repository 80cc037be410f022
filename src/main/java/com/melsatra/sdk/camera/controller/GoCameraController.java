/*
 * Syncs a camera without any authorization step. Options sync runs first, then the camera check,
 * whose continuation sets the local time and marks the camera READY. It reports nine function
 * modes and four timelapse modes whatever the connection type. fetchAllOptions starts three
 * request chains at once: general options, photo options per mode and timelapse info per mode. It
 * calls its listener once with success after all three finish, or with the first error.
 */
package com.melsatra.sdk.camera.controller;

import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onestream.Gyro.GyroType;
import com.melsatra.sdk.camera.BaseCamera;
import com.melsatra.sdk.camera.BaseCameraController;
import com.melsatra.sdk.camera.utils.OptionsHelper;

import java.util.List;
import java.util.TimeZone;

public class GoCameraController extends BaseCameraController {

    /**
     * Photo options are fetched in this order, so mode 0 is requested last.
     */
    private static final int[] SUPPORTED_FUNCTION_MODE = new int[]{6, 8, 3, 7, 10, 4, 2, 11, 0};
    private static final int[] SUPPORTED_TIMELAPSE_MODE = new int[]{1, 2, 3, 4};

    @Override
    protected void onStartSync() {
        startSyncOptions();
    }

    private void startSyncOptions() {
        // Passes startCameraCheck as the step to run once options sync completes.
        startSyncOptions(this::startCameraCheck);
    }

    @Override
    protected List<String> getSupportOptionsList() {
        return OptionsHelper.getAllOptions();
    }

    @Override
    protected int[] getSupportFunctionModes() {
        return SUPPORTED_FUNCTION_MODE;
    }

    @Override
    protected int[] getSupportTimelapseModes() {
        return SUPPORTED_TIMELAPSE_MODE;
    }

    @Override
    protected boolean isSupportedNewRecordInterface() {
        return false;
    }

    @Override
    protected void fetchAllOptions(IFetchOptionsListener fetchOptionsListener) {
        // Shared flags that the callbacks can change. Success is reported only from whichever
        // chain completes last.
        final boolean[] isOptionsSynced = {false};
        final boolean[] isPhotoOptionsSynced = {false};
        final boolean[] isTimelapseOptionsSynced = {false};
        // Guards against more than one error report. Because a failed chain never sets its flag,
        // no success report can follow a failure.
        final boolean[] isFailed = {false};
        syncOptions(OptionsHelper.getAllOptions(), new IGetOptionsCallback() {
            @Override
            public void onGetOptionsResult(int errorCode, Options options) {
                if (errorCode == 0) {
                    isOptionsSynced[0] = true;
                    if (isOptionsSynced[0] && isPhotoOptionsSynced[0] && isTimelapseOptionsSynced[0] && fetchOptionsListener != null) {
                        fetchOptionsListener.onFetchOptionsResult(0);
                    }
                } else {
                    if (!isFailed[0]) {
                        isFailed[0] = true;
                        if (fetchOptionsListener != null) {
                            fetchOptionsListener.onFetchOptionsResult(errorCode);
                        }
                    }
                }
            }
        });
        // Each successful reply requests the next mode, reusing this callback. After the ninth
        // reply the index reaches 9, equal to the length, and the chain is marked done.
        int[] photoOptionsIndex = {0};
        syncPhotoOptions(SUPPORTED_FUNCTION_MODE[photoOptionsIndex[0]], OptionsHelper.getAllPhotoOptions(), new IGetPhotoOptionsCallback() {
            @Override
            public void onGetPhotoOptionsResult(int errorCode, PhotoOptions photoOptions) {
                if (errorCode == 0) {
                    ++photoOptionsIndex[0];
                    if (photoOptionsIndex[0] < SUPPORTED_FUNCTION_MODE.length) {
                        syncPhotoOptions(SUPPORTED_FUNCTION_MODE[photoOptionsIndex[0]], OptionsHelper.getAllPhotoOptions(), this);
                    } else {
                        isPhotoOptionsSynced[0] = true;
                        if (isOptionsSynced[0] && isPhotoOptionsSynced[0] && isTimelapseOptionsSynced[0] && fetchOptionsListener != null) {
                            fetchOptionsListener.onFetchOptionsResult(0);
                        }
                    }
                } else {
                    if (!isFailed[0]) {
                        isFailed[0] = true;
                        if (fetchOptionsListener != null) {
                            fetchOptionsListener.onFetchOptionsResult(errorCode);
                        }
                    }
                }
            }
        });
        int[] timelapseOptionsIndex = {0};
        // Walks timelapse modes 1 to 4 the same way, making four sequential requests.
        syncTimelapseOptions(SUPPORTED_TIMELAPSE_MODE[timelapseOptionsIndex[0]], new IGetTimelapseOptionsCallback() {
            @Override
            public void onGetTimelapseOptionsResult(int errorCode, TimelapseOptionsInfo timelapseOptionsInfo) {
                if (errorCode == 0) {
                    ++timelapseOptionsIndex[0];
                    if (timelapseOptionsIndex[0] < SUPPORTED_TIMELAPSE_MODE.length) {
                        syncTimelapseOptions(SUPPORTED_TIMELAPSE_MODE[timelapseOptionsIndex[0]], this);
                    } else {
                        isTimelapseOptionsSynced[0] = true;
                        if (isOptionsSynced[0] && isPhotoOptionsSynced[0] && isTimelapseOptionsSynced[0] && fetchOptionsListener != null) {
                            fetchOptionsListener.onFetchOptionsResult(0);
                        }
                    }
                } else {
                    if (!isFailed[0]) {
                        isFailed[0] = true;
                        if (fetchOptionsListener != null) {
                            fetchOptionsListener.onFetchOptionsResult(errorCode);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected GyroType getGyroType() {
        return GyroType.Unknown;
    }

    private void startCameraCheck() {
        startCameraCheck(() -> {
            // Passes the current time in whole seconds, with the remainder dropped by integer
            // division, together with the device's default time zone.
            setLocalTime(System.currentTimeMillis() / 1000, TimeZone.getDefault());
            changeCameraSyncStatus(BaseCamera.CameraSyncStatus.READY);
        });
    }

}
