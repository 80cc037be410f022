/*
 * Runs the startup sync and the option fetch for one camera type on top of BaseCameraController.
 * Sync is a chain of steps, each passing the next one as its callback: authorization (over BLE
 * only), option sync, camera check, then pushing the phone's clock and marking the camera READY.
 * Option fetching starts three request chains: general options, photo options per function mode,
 * and timelapse options per timelapse mode. The chains share completion and failure flags, so the
 * listener gets one overall result. Over BLE the mode lists are empty and option fetching does
 * nothing.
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

public class OneXCameraController extends BaseCameraController {

    private static final Logger sLogger = Logger.getLogger(OneXCameraController.class);

    /**
     * 相机支持的工作模式
     */
    private static final int[] SUPPORTED_FUNCTION_MODE = new int[]{1, 6, 8, 3, 7, 2, 4, 9};

    /**
     * 延时摄影下支持的模式
     */
    private static final int[] SUPPORTED_TIMELAPSE_MODE = new int[]{1, 2};

    /**
     * BLE goes through authorization first, and any other connection type starts directly at
     * option sync. Both paths meet at startSyncOptions.
     */
    @Override
    protected void onStartSync() {

        // 蓝牙连接需先校验授权
        if (getConnectType() == BaseCamera.ConnectType.BLE) {
            startCheckAuthorization();
        } else {
            startSyncOptions();
        }
    }

    private void startCheckAuthorization() {
        // The lambda is the continuation handed to the base-class overload. Option sync is started
        // from it, so it follows authorization instead of running alongside it.
        startCheckAuthorization(() -> startSyncOptions());
    }

    private void startSyncOptions() {
        startSyncOptions(() -> startCameraCheck());
    }

    private void startCameraCheck() {
        startCameraCheck(() -> {
            // 同步时间到相机
            setLocalTime(System.currentTimeMillis() / 1000, TimeZone.getDefault());
            // Dividing currentTimeMillis by 1000 truncates to whole seconds, e.g. 12,345 ms
            // becomes 12 s. READY is set only after that call, at the very end of the chain.
            changeCameraSyncStatus(BaseCamera.CameraSyncStatus.READY);
        });
    }

    @Override
    protected List<String> getSupportOptionsList() {
        return OptionsHelper.getAllOptions();
    }

    @Override
    protected int[] getSupportFunctionModes() {

        // 蓝牙连接，无返回值
        if (getConnectType() == BaseCamera.ConnectType.BLE) {
            return new int[0];
        }

        return SUPPORTED_FUNCTION_MODE;
    }

    @Override
    protected int[] getSupportTimelapseModes() {

        // 蓝牙连接，无返回值
        if (getConnectType() == BaseCamera.ConnectType.BLE) {
            return new int[0];
        }

        return SUPPORTED_TIMELAPSE_MODE;
    }

    @Override
    protected void fetchAllOptions(IFetchOptionsListener fetchOptionsListener) {
        if (getConnectType() == BaseCamera.ConnectType.BLE) {
            // Over BLE nothing is requested and the listener is never called.
            return;
        }

        // Single-element arrays are mutable cells that the anonymous callbacks can update. Success
        // is reported only when all three flags are true, and whichever chain finishes last does
        // this. isFailed is shared, so at most one error code reaches the listener.
        final boolean[] isOptionsSynced = {false};
        final boolean[] isPhotoOptionsSynced = {false};
        final boolean[] isTimelapseOptionsSynced = {false};
        final boolean[] isFailed = {false};

        syncOptions(OptionsHelper.getAllOptions(), new IGetOptionsCallback() {
            @Override
            public void onGetOptionsResult(int res, Options options) {
                if (res == 0) {
                    isOptionsSynced[0] = true;
                    if (isOptionsSynced[0] && isPhotoOptionsSynced[0] && isTimelapseOptionsSynced[0]) {
                        if (fetchOptionsListener != null) {
                            fetchOptionsListener.onFetchOptionsResult(0);
                        }
                    }
                } else {
                    if (!isFailed[0]) {
                        isFailed[0] = true;
                        if (fetchOptionsListener != null) {
                            fetchOptionsListener.onFetchOptionsResult(res);
                        }
                    }
                }
            }
        });

        final int[] photoOptionsIndex = {0};
        // Photo options are fetched one function mode at a time, in SUPPORTED_FUNCTION_MODE order
        // from index 0. Each next request is sent only from the previous success callback.
        syncPhotoOptions(SUPPORTED_FUNCTION_MODE[photoOptionsIndex[0]], OptionsHelper.getAllPhotoOptions(), new IGetPhotoOptionsCallback() {
            @Override
            public void onGetPhotoOptionsResult(int res, PhotoOptions photoOptions) {
                if (res == 0) {
                    photoOptionsIndex[0]++;
                    if (photoOptionsIndex[0] < SUPPORTED_FUNCTION_MODE.length) {
                        // Passing this reuses the same callback, so photoOptionsIndex keeps
                        // counting across requests. With eight modes there are eight requests, and
                        // the eighth success raises the index to 8, which ends the chain.
                        syncPhotoOptions(SUPPORTED_FUNCTION_MODE[photoOptionsIndex[0]], OptionsHelper.getAllPhotoOptions(), this);
                    } else {
                        isPhotoOptionsSynced[0] = true;
                        if (isOptionsSynced[0] && isPhotoOptionsSynced[0] && isTimelapseOptionsSynced[0]) {
                            if (fetchOptionsListener != null) {
                                fetchOptionsListener.onFetchOptionsResult(0);
                            }
                        }
                    }
                } else {
                    // A failure stops this chain, so isPhotoOptionsSynced stays false and overall
                    // success can no longer be reported.
                    if (!isFailed[0]) {
                        isFailed[0] = true;
                        if (fetchOptionsListener != null) {
                            fetchOptionsListener.onFetchOptionsResult(res);
                        }
                    }
                }
            }
        });

        final int[] timelapseOptionsIndex = {0};
        // This uses the same one-at-a-time pattern over the two timelapse modes, and the index
        // reaching 2 marks the chain done.
        syncTimelapseOptions(SUPPORTED_TIMELAPSE_MODE[timelapseOptionsIndex[0]], new IGetTimelapseOptionsCallback() {
            @Override
            public void onGetTimelapseOptionsResult(int res, TimelapseOptionsInfo timelapseOptions) {
                if (res == 0) {
                    timelapseOptionsIndex[0]++;
                    if (timelapseOptionsIndex[0] < SUPPORTED_TIMELAPSE_MODE.length) {
                        syncTimelapseOptions(SUPPORTED_TIMELAPSE_MODE[timelapseOptionsIndex[0]], this);
                    } else {
                        isTimelapseOptionsSynced[0] = true;
                        if (isOptionsSynced[0] && isPhotoOptionsSynced[0] && isTimelapseOptionsSynced[0]) {
                            if (fetchOptionsListener != null) {
                                fetchOptionsListener.onFetchOptionsResult(0);
                            }
                        }
                    }
                } else {
                    if (!isFailed[0]) {
                        isFailed[0] = true;
                        if (fetchOptionsListener != null) {
                            fetchOptionsListener.onFetchOptionsResult(res);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected GyroType getGyroType() {
        return GyroType.One2;
    }

    @Override
    protected boolean isSupportedNewRecordInterface() {
        // 使用旧的录制指令
        return false;
    }
}
