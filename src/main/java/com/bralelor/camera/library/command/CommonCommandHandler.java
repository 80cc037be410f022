package com.bralelor.camera.library.command;

import com.bralelor.camera.library.cameramanager.HZCameraEvent;
import com.bralelor.camera.library.cameramanager.HZICommandCommonResultCallback;
import com.bralelor.camera.library.command2.ByteUtils;
import com.bralelor.camera.library.connection.JsonResponse;
import com.bralelor.camera.library.connection.CameraProtocol;
import com.bralelor.camera.library.connection.CameraResponse;

import org.json.JSONObject;

/**
 * The same callback is passed to the base class as the failure callback. When it is non-null,
 * non-200 replies are reported there and never reach handleCheckedResponse.
 */
public class CommonCommandHandler extends BaseCommandHandler {

    public HZICommandCommonResultCallback commandCallback;
    public CommonCommandHandler(HZICommandCommonResultCallback commandCallback){
        super(commandCallback);
        this.commandCallback = commandCallback;
    }

    @Override
    public boolean handleCheckedResponse(CameraProtocol.Reply reply) {
        CameraResponse r = (CameraResponse) reply;
        if (r.getStatus() == 5) {
            HZCameraEvent event = ByteUtils.eventFromName(r.getMessageName());

            JSONObject jsonData = ((JsonResponse)r).json;
            // A missing status defaults to 200 here, as in the base handler, so it counts as success.
            int status = jsonData.optInt("status", 200);
            if (commandCallback != null) {
                if (status == 200) {
                    commandCallback.onSuccess(event);
                }
            }
        }
        // Always true, whatever the status.
        return true;
    }
}
