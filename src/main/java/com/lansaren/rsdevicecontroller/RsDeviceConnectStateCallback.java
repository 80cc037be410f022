/*
 * Wraps a native connection-state callback object that is held as a raw pointer, and forwards each
 * call through RsDeviceControllerModuleJNI with that pointer and this Java object. The two fields
 * decide cleanup: delete and finalize free the native object only while this wrapper owns it, and
 * then zero the pointer. The no-argument constructor builds a native object, passes this wrapper
 * to director_connect, and then gives up ownership, so this Java object does not free it.
 */
package com.lansaren.rsdevicecontroller;

public class RsDeviceConnectStateCallback {
  /**
   * Address of the native object. It becomes 0 once delete has run, and getCPtr also reports 0 for
   * a null wrapper.
   */
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  public RsDeviceConnectStateCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(RsDeviceConnectStateCallback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  public void finalize() {
    delete();
  }

  /**
   * Synchronized and repeatable. The first call frees the native object only if it is owned, and
   * every call zeroes the pointer, so a later call or finalize does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RsDeviceControllerModuleJNI.delete_RsDeviceConnectStateCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void connectStateChanged(DeviceInfo deviceInfo, DeviceConnectState oldState, DeviceConnectState newState, int errorCode, String errorDescription) {
    // An instance whose class is exactly RsDeviceConnectStateCallback uses the plain native entry,
    // while any subclass instance uses the SwigExplicit entry, so a super call from an override
    // takes its own native path. oldState and newState must be non-null because swigValue is
    // called on each.
    if (getClass() == RsDeviceConnectStateCallback.class) RsDeviceControllerModuleJNI.RsDeviceConnectStateCallback_connectStateChanged(swigCPtr, this, DeviceInfo.getCPtr(deviceInfo), deviceInfo, oldState.swigValue(), newState.swigValue(), errorCode, errorDescription); else RsDeviceControllerModuleJNI.RsDeviceConnectStateCallback_connectStateChangedSwigExplicitRsDeviceConnectStateCallback(swigCPtr, this, DeviceInfo.getCPtr(deviceInfo), deviceInfo, oldState.swigValue(), newState.swigValue(), errorCode, errorDescription);
  }

  public void deviceVolatilityInfoChanged(int battery, long usedSpace, long totalSpace, long leftSpace, DeviceWifiInfo deviceWifiInfo) {
    // Uses the same class split as connectStateChanged. deviceWifiInfo is passed both as its
    // pointer, which is 0 when it is null, and as the object.
    if (getClass() == RsDeviceConnectStateCallback.class) RsDeviceControllerModuleJNI.RsDeviceConnectStateCallback_deviceVolatilityInfoChanged(swigCPtr, this, battery, usedSpace, totalSpace, leftSpace, DeviceWifiInfo.getCPtr(deviceWifiInfo), deviceWifiInfo); else RsDeviceControllerModuleJNI.RsDeviceConnectStateCallback_deviceVolatilityInfoChangedSwigExplicitRsDeviceConnectStateCallback(swigCPtr, this, battery, usedSpace, totalSpace, leftSpace, DeviceWifiInfo.getCPtr(deviceWifiInfo), deviceWifiInfo);
  }

  /**
   * Order matters here: the native object is created as owned, connected to this wrapper, and only
   * then released, which leaves swigCMemOwn false.
   */
  public RsDeviceConnectStateCallback() {
    this(RsDeviceControllerModuleJNI.new_RsDeviceConnectStateCallback(), true);
    RsDeviceControllerModuleJNI.RsDeviceConnectStateCallback_director_connect(this, swigCPtr, true, true);
    swigReleaseOwnership();
  }

  /**
   * Ownership is cleared before delete, so delete zeroes the pointer without freeing the native
   * object.
   */
  public void swigDirectorDisconnect() {
    swigSetCMemOwn(false);
    delete();
  }

  /**
   * Sets the Java flag and tells the native side the same thing. swigTakeOwnership below does the
   * reverse, so that delete and finalize free the native object again.
   */
  public void swigReleaseOwnership() {
    swigSetCMemOwn(false);
    RsDeviceControllerModuleJNI.RsDeviceConnectStateCallback_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigSetCMemOwn(true);
    RsDeviceControllerModuleJNI.RsDeviceConnectStateCallback_change_ownership(this, swigCPtr, true);
  }

  public void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

}
