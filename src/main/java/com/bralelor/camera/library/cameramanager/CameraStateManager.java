/*
 * Single shared entry point for camera state. readCameraState sends a device status command, and
 * its reply flows through CameraStateCommandHandler to the caller's callback. queryPhotoModes asks
 * the photo mode manager for the supported modes, handing them to a SupportedModesCheckCallback.
 * That callback can then trigger a state read and a BLC mode correction.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.command2.GetDeviceStatusCommand;
import com.bralelor.camera.library.connection.DeviceConnector;

/**
 * 相机状态管理
 */
public class CameraStateManager
{
    public static CameraStateManager instance=null;

    public static String tag = "HZCameraStateManager";

    public static String getTag() {
        return tag;
    }

    public static CameraStateManager getInstance()
    {
        // Locking on the class makes the null check and the creation one step, so concurrent first
        // calls share one instance.
        synchronized (CameraStateManager.class)
        {
            if(CameraStateManager.instance == null)
            {
                CameraStateManager.instance = new CameraStateManager();
            }
        }

        return CameraStateManager.instance;
    }

    /**
     * 查询相机状态
     */
    public void readCameraState(HZCameraSettings.HZIReadCameraStateCallback stateCallback, DeviceConnector device)
    {
        GetDeviceStatusCommand command2 = new GetDeviceStatusCommand();
        if(device == null) {
            // A null device fails at once with code 2002 and sends nothing.
            stateCallback.onFailure(HZCameraEvent.kRequestCameraInfo, 2002);
            return;
        }
        CameraStateCommandHandler handler = new CameraStateCommandHandler(this, stateCallback, stateCallback);
        device.sendCommand(command2, handler);
    }

    /**
     * 查询支持的拍照模式，以矫正 BLC 拍照模式
     */
    public void queryPhotoModes(DeviceConnector device) {
        HZCameraTakingPhotoModeManager photoModeManager = HZCameraTakingPhotoModeManager.getInstance();
        photoModeManager.queryTakingPhotoModes(new SupportedModesCheckCallback(this, photoModeManager, device));
    }
}
