package com.bralelor.camera.library.command;

import com.bralelor.camera.library.cameramanager.HZCameraEvent;
import com.bralelor.camera.library.cameramanager.HZICameraCommandResultCallback;
import com.bralelor.camera.library.command2.ByteUtils;
import com.bralelor.camera.library.connection.DeviceConnector;
import com.bralelor.camera.library.connection.JsonResponse;
import com.bralelor.camera.library.connection.CameraProtocol;
import com.bralelor.camera.library.connection.CameraResponse;

import org.json.JSONObject;

/**
 * Command handler that will handle common errors and use a success callback to handle the
 * message if there's no error.
 */
public abstract class BaseCommandHandler extends DeviceConnector.AbstractResponseCallback {

    /**
     * When this is null, status checks are skipped and every reply goes straight to
     * handleCheckedResponse.
     */
    public HZICameraCommandResultCallback.IFailureCallback failureCallback;

    public BaseCommandHandler(HZICameraCommandResultCallback.IFailureCallback callback) {
        failureCallback = callback;
    }

    @Override
    public boolean handleResponse(CameraProtocol.Reply reply) {
        // Callers must only pass CameraResponse replies, or this cast throws.
        CameraResponse r = (CameraResponse) reply;
        HZCameraEvent event = ByteUtils.eventFromName(r.getMessageName());

        if (failureCallback != null) {
            // Status 0 is reported with code 2002 and ends handling here.
            if (r.getStatus() == 0) {
                failureCallback.onFailure(event, 2002);
                String message = "Camera disconnect when send command. (" + event + ").";
                return true;
            }
            if (r.getStatus() == 5) {
                JSONObject jsonData = ((JsonResponse) r).json;
                // A JSON body with no "status" field counts as 200, so it falls through to
                // handleCheckedResponse.
                int status = jsonData.optInt("status", 200);
                String message = "Event (" + event + "): " + status;
                if (status != 200) {
                    failureCallback.onFailure(event, status);
                    String failMessage = "Event (" + event + ") failed: " + status;
                    return true;
                }
            }
        }
        // Reached only when no failure was reported above.
        return handleCheckedResponse(r);
    }

    public abstract boolean handleCheckedResponse(CameraProtocol.Reply reply);

    /**
     * Setting an id reports failure code 2004 for the event parsed from that id.
     */
    @Override
    public void setId(String id) {
        HZCameraEvent event = ByteUtils.eventFromName(id);
        if (failureCallback != null) {
            failureCallback.onFailure(event, 2004);
        }
    }

    @Override
    public void onSendFailed(CameraProtocol.Identifiable sendData) {
        if (failureCallback != null && sendData != null) {
            failureCallback.onFailure(ByteUtils.eventFromName(sendData.getId()),
                    2005);
        }
    }
}
