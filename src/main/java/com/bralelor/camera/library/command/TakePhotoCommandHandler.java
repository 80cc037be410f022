/*
 * Turns the camera's progress messages during a photo run into calls on one delegate. The same
 * delegate is also given to the base class as the failure callback, so failed statuses are
 * reported before this code sees them. handleCheckedResponse dispatches on the message name:
 * steering moves, stored pictures and the takePhoto result. It returns true only when the
 * takePhoto result reports completion, and false for every other message.
 */
package com.bralelor.camera.library.command;

import android.text.TextUtils;

import com.bralelor.camera.library.cameramanager.HZCameraConfigure;
import com.bralelor.camera.library.cameramanager.HZCameraManager;
import com.bralelor.camera.library.cameramanager.HZCameraSettings;
import com.bralelor.camera.library.cameramanager.HZFirmwareInfoModel;
import com.bralelor.camera.library.connection.JsonResponse;
import com.bralelor.camera.library.connection.CameraProtocol;
import com.bralelor.camera.library.connection.CameraResponse;

public class TakePhotoCommandHandler extends BaseCommandHandler {
    public HZCameraManager.HZITakePhotoProgressDelegate progressDelegate;

    public TakePhotoCommandHandler(HZCameraManager.HZITakePhotoProgressDelegate delegate) {
        super(delegate);
        progressDelegate = delegate;

    }

    @Override
    public boolean handleCheckedResponse(CameraProtocol.Reply reply) {
        if (progressDelegate == null) {
            return false;
        }

        CameraResponse res = (CameraResponse) reply;

        if (res.getStatus() == 5) {
            JsonResponse r2 = (JsonResponse) res;
            if (r2.getMessageName().equals("setSteeringInfo")) {
                int steeringStatus = r2.json.optInt("turnPosition");
                // This default is overwritten in every branch; a value matching none of the four
                // positions becomes kUnknown.
                HZCameraSettings.HZSteeringEnginePosition position = HZCameraSettings.HZSteeringEnginePosition.kPosition1;
                if (steeringStatus == HZCameraSettings.HZSteeringEnginePosition.kPosition1.getValue()) {
                    position = HZCameraSettings.HZSteeringEnginePosition.kPosition1;
                }else if(steeringStatus == HZCameraSettings.HZSteeringEnginePosition.kPosition2.getValue()){
                    position = HZCameraSettings.HZSteeringEnginePosition.kPosition2;
                }else if(steeringStatus == HZCameraSettings.HZSteeringEnginePosition.kPosition3.getValue()){
                    position = HZCameraSettings.HZSteeringEnginePosition.kPosition3;
                }else if(steeringStatus == HZCameraSettings.HZSteeringEnginePosition.kPosition4.getValue()){
                    position = HZCameraSettings.HZSteeringEnginePosition.kPosition4;
                }else{
                    position = HZCameraSettings.HZSteeringEnginePosition.kUnknown;
                }
                progressDelegate.onSteeringPositionChanged(position);
            } else if (r2.getMessageName().equals("setPictureStatus")) {
                String pictureAddress = r2.json.optString("pictureAddress");
                String pictureName = r2.json.optString("pictureName");
                // A missing pictureStatus counts as 0, so the picture is reported as not stored.
                boolean isStored = (r2.json.optInt("pictureStatus", 0) == 1);

                // Picture names use one-based numbering, so "IMG_3" is passed on as index 2 and an
                // unparsable name as -1.
                int index = OneBasedNameFormatter.parseFileIndex(pictureName);
                progressDelegate.onPhotoProgress(pictureAddress, index, isStored);

            } else if (r2.getMessageName().equals("takePhoto")) {
                int status = r2.json.optInt("tagPhoto");
                // 1028 marks the start of the capture; any other value, including 0 when the field
                // is absent, counts as completion.
                if (status == 1028) {
                    progressDelegate.onTakePhotoStarted();
                } else {
                    // wait briefly when the firmware version is unknown or 2.6.0
                    HZFirmwareInfoModel firmwareInfo = HZCameraConfigure.getInstance().peekFirmwareInfo();
                    String firmwareVersion;
                    // The assignment inside the condition runs only when firmwareInfo is non-null.
                    // The sleep blocks the calling thread for 150 ms before onTakePhotoFinished,
                    // and an interrupt just cuts the wait short.
                    if (firmwareInfo == null || TextUtils.isEmpty(firmwareVersion = firmwareInfo.firmwareVersion) || firmwareVersion.startsWith("2.6.0")) {
                        try {
                            Thread.sleep(150L);
                        } catch (InterruptedException e) {
                        }
                    }
                    progressDelegate.onTakePhotoFinished();
                    return true;
                }
            }
        }

        return false;
    }


}
