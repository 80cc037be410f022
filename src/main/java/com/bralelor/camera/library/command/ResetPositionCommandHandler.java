/*
 * Reports camera position resets to a delegate that must be set before replies arrive.
 */
package com.bralelor.camera.library.command;

import com.bralelor.camera.library.cameramanager.HZCameraManager;
import com.bralelor.camera.library.connection.JsonResponse;
import com.bralelor.camera.library.connection.CameraProtocol;
import com.bralelor.camera.library.connection.CameraResponse;

public class ResetPositionCommandHandler extends BaseCommandHandler {
    public HZCameraManager.HZIResetCameraPositionDelegate positionDelegate;

    protected ResetPositionCommandHandler() {
        // The failure callback is null, so every reply reaches handleCheckedResponse.
        super(null);
    }

    @Override
    public boolean handleCheckedResponse(CameraProtocol.Reply reply) {
        // Without a delegate, every reply gets false.
        if (positionDelegate == null) {
            return false;
        }

        CameraResponse res = (CameraResponse) reply;
        if (res.getStatus() == 5) {
            JsonResponse r2 = (JsonResponse) res;
            if (!r2.getMessageName().equals("setSteeringPosition")) {
                return false;
            }
            // 1028 means the reset has started. Any other value, including 0 when the field is
            // missing, counts as success, and the method returns true.
            int status = r2.json.optInt("tagSteering");
            if (status == 1028) {
                positionDelegate.onResetStarted();
                return false;
            }
        } else {
            return false;
        }

        positionDelegate.onResetSucceeded();
        return true;
    }
}
