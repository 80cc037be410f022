/*
 * Syncs a camera by fetching a single option and setting READY or ERROR from the result. It
 * reports no supported options, function modes or timelapse modes, and it runs none of the
 * authorization, check or time-setting steps the other controllers use.
 */
package com.melsatra.sdk.camera.controller;

import com.melsatra.onestream.Gyro.GyroType;
import com.melsatra.sdk.camera.BaseCamera;
import com.melsatra.sdk.camera.BaseCameraController;
import com.melsatra.sdk.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 相机控制器 - Nano S
 */
public class NanoSCameraController extends BaseCameraController {

    private static Logger sLogger = Logger.getLogger(NanoSCameraController.class);

    @Override
    protected void onStartSync() {
        // Only "media_offset" is requested. Any non-zero error code marks the camera ERROR, and
        // the code is logged either way.
        syncOptions(Arrays.asList(new String[]{"media_offset"}), (errorCode, options) -> {
            sLogger.d("syncOptions, errorCode: " + errorCode);
            if (errorCode == 0) {
                changeCameraSyncStatus(BaseCamera.CameraSyncStatus.READY);
            } else {
                changeCameraSyncStatus(BaseCamera.CameraSyncStatus.ERROR);
            }
        });
    }

    @Override
    protected List<String> getSupportOptionsList() {
        // A new empty list on each call, so no general options are advertised.
        return new ArrayList<>();
    }

    @Override
    protected GyroType getGyroType() {
        return GyroType.Unknown;
    }

    @Override
    protected int[] getSupportFunctionModes() {
        return new int[0];
    }

    @Override
    protected int[] getSupportTimelapseModes() {
        return new int[0];
    }

    @Override
    protected boolean isSupportedNewRecordInterface() {
        return false;
    }
}
