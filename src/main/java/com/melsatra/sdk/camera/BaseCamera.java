package com.melsatra.sdk.camera;

/**
 * A camera the SDK is connected to, as its events (sdk/event) carry it. Only the types its callers
 * name are here: how it is connected (the three strategies camera/strategy/ble, wifi and usb), the
 * sync state a controller reports when it has synced the camera's options, the camera status and
 * capture type its events report, and the BLE scan listener of IBleConnectDelegate. The camera
 * control itself (BaseCameraController, the command layer) is not in the tree.
 */
public abstract class BaseCamera {

    /**
     * How the camera is connected.
     */
    public enum ConnectType {
        BLE,
        WIFI,
        USB
    }

    /**
     * Result of syncing the camera after it connects: READY once options, authorization and the
     * camera check have passed, FAKE_READY when the check was skipped, ERROR when syncing failed.
     */
    public enum CameraSyncStatus {
        READY,
        FAKE_READY,
        ERROR
    }

    /**
     * Status of the camera reported by CameraStatusChangedEvent (the old one). No caller in the
     * tree names a value.
     */
    public enum CameraStatus {
    }

    /**
     * Kind of capture reported by CameraCaptureFinishEvent. No caller in the tree names a value.
     */
    public enum CaptureType {
    }

    /**
     * Receives the cameras found by an IBleConnectDelegate scan. No caller in the tree names a
     * member.
     */
    public interface IScanBleListener {
    }
}
