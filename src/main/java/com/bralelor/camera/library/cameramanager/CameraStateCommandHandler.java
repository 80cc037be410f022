/*
 * Handles the reply to a device status query. The reply is cast to a camera response, and only
 * when its message name is "getDeviceStatus" is it parsed into a state model. That model goes to
 * the state callback, which is then told of success. Replies with any other name are accepted
 * without calling back.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.command.BaseCommandHandler;
import com.bralelor.camera.library.command2.ByteUtils;
import com.bralelor.camera.library.connection.JsonResponse;
import com.bralelor.camera.library.connection.CameraProtocol;

/**
 * 查询相机状态的指令处理
 */
public class CameraStateCommandHandler extends BaseCommandHandler
{
    public final HZCameraSettings.HZIReadCameraStateCallback stateCallback;

    public CameraStateCommandHandler(CameraStateManager cameraInfo,
                                     HZICameraCommandResultCallback.IFailureCallback r,
                                     HZCameraSettings.HZIReadCameraStateCallback stateCallback)
    {
        super(r);
        this.stateCallback = stateCallback;
    }

    @Override
    public boolean handleCheckedResponse(CameraProtocol.Reply response) {
        boolean result = true;

        com.bralelor.camera.library.connection.CameraResponse r = (com.bralelor.camera.library.connection.CameraResponse)response;
        HZCameraEvent event = ByteUtils.eventFromName(r.getMessageName());
        // Only this message name reaches the callback; any other reply still returns true and the
        // callback hears nothing.
        if (r.getMessageName().equals("getDeviceStatus"))
        {
            final HZCameraStateModel cameraInfo = HZCameraStateModel.parse((JsonResponse)r);
            if(this.stateCallback != null) {
                // The state is delivered before onSuccess; a null callback skips both calls.
                stateCallback.onCameraState(cameraInfo);
                this.stateCallback.onSuccess(event);
            }
        }

        // True is returned for every reply, whatever its name.
        return result;
    }
}
