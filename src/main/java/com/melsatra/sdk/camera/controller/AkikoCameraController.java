/*
 * Drives the sync sequence for the One R controller. Over BLE, authorization runs first and
 * options sync follows; over other connections, options sync starts at once. After options sync,
 * either the camera check runs, or, when mIsWithoutCheck is set, the camera is marked FAKE_READY
 * at once. Both ready paths push the phone's time and time zone first. Over BLE no function or
 * timelapse modes are reported. In that case fetchAllOptions returns without calling its listener.
 * Otherwise it starts three request chains and reports one combined result.
 */
package com.melsatra.sdk.camera.controller;

import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onestream.Gyro.GyroType;
import com.melsatra.sdk.camera.BaseCamera;
import com.melsatra.sdk.camera.BaseCameraController;
import com.melsatra.sdk.camera.utils.OptionsHelper;
import com.melsatra.sdk.log.Logger;

import java.util.List;
import java.util.TimeZone;

/**
 * 相机控制器 - One R
 */
public class AkikoCameraController extends BaseCameraController {

    private static final Logger sLogger = Logger.getLogger(AkikoCameraController.class);

    /**
     * Photo options are fetched one mode at a time in this order, starting at index 0.
     */
    private static final int[] SUPPORTED_FUNCTION_MODE = new int[]{1, 6, 8, 3, 5, 7, 2, 4, 9, 12, 13};
    private static final int[] SUPPORTED_TIMELAPSE_MODE = new int[]{1, 2};

    @Override
    protected void onStartSync() {
        if (getConnectType() == BaseCamera.ConnectType.BLE) {
            // OneR使用BLE时，需要鉴权
            startCheckAuthorization();
        } else {
            startSyncOptions();
        }
    }

    private void startCheckAuthorization() {
        // Passes startSyncOptions as the step to run once authorization completes.
        startCheckAuthorization(this::startSyncOptions);
    }

    private void startSyncOptions() {
        startSyncOptions(() -> {
            if (mIsWithoutCheck) {
                // 若不需要检查，则直接告知相机可用
                setLocalTime(System.currentTimeMillis() / 1000, TimeZone.getDefault());
                changeCameraSyncStatus(BaseCamera.CameraSyncStatus.FAKE_READY);
            } else {
                startCameraCheck();
            }
        });
    }

    @Override
    protected List<String> getSupportOptionsList() {
        return OptionsHelper.getAllOptions();
    }

    @Override
    protected int[] getSupportFunctionModes() {
        if (getConnectType() == BaseCamera.ConnectType.BLE) {
            // A fresh empty array, so no function modes are advertised while on BLE.
            return new int[0];
        }
        return SUPPORTED_FUNCTION_MODE;
    }

    @Override
    protected int[] getSupportTimelapseModes() {
        if (getConnectType() == BaseCamera.ConnectType.BLE) {
            return new int[0];
        }
        return SUPPORTED_TIMELAPSE_MODE;
    }

    @Override
    protected boolean isSupportedNewRecordInterface() {
        return true;
    }

    @Override
    protected void fetchAllOptions(IFetchOptionsListener fetchOptionsListener) {
        if (getConnectType() == BaseCamera.ConnectType.BLE) {
            // Returns without calling fetchOptionsListener.
            return;
        }
        // Single-element arrays let the anonymous callbacks change shared flags. Each callback
        // tests all three flags because any of the three chains may finish last.
        final boolean[] isOptionsSynced = {false};
        final boolean[] isPhotoOptionsSynced = {false};
        final boolean[] isTimelapseOptionsSynced = {false};
        // Only the first error is reported and later errors are dropped. A failed chain never sets
        // its own flag, so a success report cannot follow a failure.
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
        // Each success advances the index and requests the next mode, reusing this callback. With
        // 11 modes that makes 11 sequential requests. After the 11th, the index equals the length
        // and the chain is marked done. An error ends the chain.
        final int[] photoOptionsIndex = new int[]{0};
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
        final int[] timelapseOptionsIndex = new int[]{0};
        // Chains the same way over timelapse modes 1 and then 2.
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
        return GyroType.OneR;
    }

    /**
     * The continuation handed to the base check sets the local time in seconds before marking the
     * camera READY.
     */
    private void startCameraCheck() {
        startCameraCheck(() -> {
            setLocalTime(System.currentTimeMillis() / 1000, TimeZone.getDefault());
            changeCameraSyncStatus(BaseCamera.CameraSyncStatus.READY);
        });
    }

}
