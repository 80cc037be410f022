package com.bralelor.camera.library.cameramanager;

/**
 * The camera command or notification a response belongs to; {@code ByteUtils.eventFromName} maps
 * a message name to it.
 */
public enum HZCameraEvent {
    kUnknown,
    kSetWhiteBalance,
    kNotifySystemInformation,
    kGetFirmwareInfo,
    kSetTakePhotoDelayInterval,
    kTakePhoto,
    kSetSteeringMachinePoint,
    kRequestPhotoResFile,
    kSetSystemTime,
    kSetPromptToneVolume,
    kSetTakingPhotoMode,
    kRequestPhotoResNameList,
    kDeletePhotoResByNameList,
    kDeleteAllPhotoRes,
    kRequestCameraInfo,
    kCameraInUsed,
    kSendFirmwarePackage
}
