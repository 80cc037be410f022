/*
 * Handles the reply to a system info command: when the message name is "sendInfoCmd" it parses the
 * JSON into a system info model, passes it to the callback, then reports success.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.command.BaseCommandHandler;
import com.bralelor.camera.library.command2.ByteUtils;
import com.bralelor.camera.library.connection.JsonResponse;
import com.bralelor.camera.library.connection.CameraProtocol;

/**
 * 查询系统信息的指令处理
 */
public class SystemInfoCommandHandler extends BaseCommandHandler
{
    public HZCameraSettings.HZIReadSystemInfoCallback systemInfoCallback;

    /**
     * The base handler gets no failure callback. The system info callback is a public field
     * assigned after construction; while it is null, replies are accepted without notice.
     */
    protected SystemInfoCommandHandler()
    {
        super(null);
    }

    @Override
    public boolean handleCheckedResponse(CameraProtocol.Reply response) {
        boolean result = true;

        com.bralelor.camera.library.connection.CameraResponse r = (com.bralelor.camera.library.connection.CameraResponse)response;
        HZCameraEvent event = ByteUtils.eventFromName(r.getMessageName());
        if (r.getMessageName().equals("sendInfoCmd"))
        {
            final HZSystemInfoModel systemInfo = HZSystemInfoModel.parse((JsonResponse)r);
            if(this.systemInfoCallback != null) {
                this.systemInfoCallback.onSystemInfo(systemInfo);
                this.systemInfoCallback.onSuccess(event);
            }
        }

        return result;
    }
}
