/*
 * Handles the reply to a firmware info query. When the reply's message name is "getFirmwareInfo",
 * the JSON is parsed into a firmware info model and handed to the firmware info callback. The
 * callback then gets success, with the event derived from the message name. Replies with other
 * names are accepted without any callback.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.command.BaseCommandHandler;
import com.bralelor.camera.library.command2.ByteUtils;
import com.bralelor.camera.library.connection.JsonResponse;
import com.bralelor.camera.library.connection.CameraProtocol;

/**
 * 固件信息的指令处理
 */
public class FirmwareInfoCommandHandler extends BaseCommandHandler
{
    public final HZFirmwareManager.HZIReadFirmwareInfoCallback firmwareInfoCallback;

    /**
     * The firmware manager argument is not stored; only the failure callback and the info callback
     * are kept.
     */
    public FirmwareInfoCommandHandler(HZFirmwareManager firmwareManager,
                                         HZICameraCommandResultCallback.IFailureCallback r,
                                         HZFirmwareManager.HZIReadFirmwareInfoCallback firmwareInfoCallback)
    {
        super(r);
        this.firmwareInfoCallback = firmwareInfoCallback;
    }

    @Override
    public boolean handleCheckedResponse(CameraProtocol.Reply response) {
        boolean result = true;

        com.bralelor.camera.library.connection.CameraResponse r = (com.bralelor.camera.library.connection.CameraResponse)response;
        HZCameraEvent event = ByteUtils.eventFromName(r.getMessageName());
        if (r.getMessageName().equals("getFirmwareInfo"))
        {
            final HZFirmwareInfoModel cameraInfo = HZFirmwareInfoModel.parse((JsonResponse)r);
            if(this.firmwareInfoCallback != null) {
                this.firmwareInfoCallback.onFirmwareInfo(cameraInfo);
                this.firmwareInfoCallback.onSuccess(event);
            }
        }

        // True is returned for every reply, whether or not it was parsed.
        return result;
    }
}
