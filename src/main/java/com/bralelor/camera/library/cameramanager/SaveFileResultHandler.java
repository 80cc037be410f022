/*
 * Writes a file sent back by the camera under a save path and reports the result. A reply with
 * status 6 is treated as a device info response carrying a name and bytes. The target name depends
 * on the file type, and the bytes are written only if the names hold no path separators or dot
 * segments. Success goes to onSuccess, while a rejected name or failed write goes to onFailure
 * with code 2001.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.command.BaseCommandHandler;
import com.bralelor.camera.library.command.OneBasedNameFormatter;
import com.bralelor.camera.library.command2.ByteUtils;
import com.bralelor.camera.library.connection.DeviceInfoResponse;
import com.bralelor.camera.library.connection.CameraProtocol;
import com.velvilix.camera.basic.helper.tools.HZFileTool;

/**
 * 保存相机传回文件的指令处理
 */
public final class SaveFileResultHandler extends BaseCommandHandler
{
    public final HZCameraManager.PhotoPaths.FileType imageType;
    public final String savePath;
    public final HZICommandCommonResultCallback commandCallback;


    public SaveFileResultHandler(HZICameraCommandResultCallback.IFailureCallback r,
                          HZCameraManager.PhotoPaths.FileType fileType,
                          String savePath,
                         HZICommandCommonResultCallback commandCallback)
    {
        super(r);
        imageType = fileType;
        this.savePath = savePath;
        this.commandCallback = commandCallback;

    }

    @Override
    public boolean handleCheckedResponse(CameraProtocol.Reply response)
    {
        com.bralelor.camera.library.connection.CameraResponse r = (com.bralelor.camera.library.connection.CameraResponse)response;
        HZCameraEvent event = ByteUtils.eventFromName(r.getMessageName());
        // Only status 6 leads to saving; any other status returns true without touching the
        // callback.
        if (r.getStatus() == 6)
        {
            DeviceInfoResponse response1 = (DeviceInfoResponse)response;
            String fileName = "";
            String filePath;
            boolean namesValid = true;
            int number = 0;
            if (this.imageType == HZCameraManager.PhotoPaths.FileType.kImage)
            {
                // A result of -1 keeps the camera's name; any other number n renames the image to
                // n plus ".jpg", so 12 gives "12.jpg". The camera's name is still passed to
                // buildPhotoPath.
                number = OneBasedNameFormatter.parseFileIndex(response1.deviceName);
                fileName = response1.deviceName;
                if (number != -1) {
                    fileName = number+".jpg";
                }
                // Both names are checked because both are passed into the path.
                namesValid = isPlainName(response1.deviceName) && isPlainName(fileName);

                filePath = HZCameraManager.PhotoPaths.buildPhotoPath(SaveFileResultHandler.this.savePath,
                        response1.deviceName,
                        fileName);
            } else if(this.imageType == HZCameraManager.PhotoPaths.FileType.kCalibrationTable) {
                // Calibration tables always use the fixed name "littleChart.hz", so no camera name
                // is checked.
                filePath = HZCameraManager.PhotoPaths.buildPhotoPath(SaveFileResultHandler.this.savePath, null,
                        "littleChart.hz");
            } else {
                namesValid = isPlainName(response1.deviceName);
                filePath = HZCameraManager.PhotoPaths.buildPhotoPath(SaveFileResultHandler.this.savePath, null,
                        response1.deviceName);
            }

            // A rejected name skips the write and is reported like a failed write.
            boolean writeResult = namesValid && HZFileTool.saveFileWithBytesD(response1.deviceData, filePath);
            if (writeResult) {
                String msg = "Save file "+fileName+" succeed.";
                if (commandCallback != null) {
                    commandCallback.onSuccess(event);
                }
            }
            else {
                String msg = "Save file "+fileName+" failed.";
                if (commandCallback != null) {
                    commandCallback.onFailure(event, 2001);
                }
            }

        }
        return true;
    }

    private static boolean isPlainName(String name)
    {
        // Null or empty names pass. "." or "..", or any name containing '/' or '\', fail, so
        // "a/b.jpg" is rejected while "12.jpg" passes.
        if (name == null || name.isEmpty()) {
            return true;
        }
        return !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

}
