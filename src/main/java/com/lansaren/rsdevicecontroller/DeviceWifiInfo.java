/*
 * Wraps a device Wi-Fi status record behind a long handle, with getters and setters that pass the
 * handle to RsDeviceControllerModuleJNI. Its two state fields cross that boundary as ints. Getters
 * turn them into DeviceWifiState and DeviceWifiToWLANState constants through swigToEnum, and
 * setters send each constant's swigValue. Ownership, release and deletion follow the same
 * handle-and-flag rules as the other wrappers: the no-argument constructor owns what it creates,
 * and delete frees only an owned handle, and only once.
 */
package com.lansaren.rsdevicecontroller;

public class DeviceWifiInfo {
  private transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public DeviceWifiInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DeviceWifiInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Returns the handle and leaves this wrapper empty without freeing anything. Null gives 0, and a
   * non-owning wrapper throws.
   */
  public static long swigRelease(DeviceWifiInfo obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  @SuppressWarnings("deprecation")
  public void finalize() {
    delete();
  }

  /**
   * Clears ownership before freeing and zeroes the handle afterwards, so repeated calls and a
   * later finalize do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RsDeviceControllerModuleJNI.delete_DeviceWifiInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String getDeviceConnectedWifiName() {
    return RsDeviceControllerModuleJNI.DeviceWifiInfo_deviceConnectedWifiName_get(swigCPtr, this);
  }

  public String getDeviceName() {
    return RsDeviceControllerModuleJNI.DeviceWifiInfo_deviceName_get(swigCPtr, this);
  }

  public int getDeviceWifiErrorCode() {
    return RsDeviceControllerModuleJNI.DeviceWifiInfo_deviceWifiErrorCode_get(swigCPtr, this);
  }

  public String getDeviceWifiErrorMsg() {
    return RsDeviceControllerModuleJNI.DeviceWifiInfo_deviceWifiErrorMsg_get(swigCPtr, this);
  }

  /**
   * Throws IllegalArgumentException if the stored int matches no DeviceWifiState constant;
   * getDeviceWifiToWlanState behaves the same for its type.
   */
  public DeviceWifiState getDeviceWifiState() {
    return DeviceWifiState.swigToEnum(RsDeviceControllerModuleJNI.DeviceWifiInfo_deviceWifiState_get(swigCPtr, this));
  }

  public DeviceWifiToWLANState getDeviceWifiToWlanState() {
    return DeviceWifiToWLANState.swigToEnum(RsDeviceControllerModuleJNI.DeviceWifiInfo_deviceWifiToWlanState_get(swigCPtr, this));
  }

  public void setDeviceConnectedWifiName(String value) {
    RsDeviceControllerModuleJNI.DeviceWifiInfo_deviceConnectedWifiName_set(swigCPtr, this, value);
  }

  public void setDeviceName(String value) {
    RsDeviceControllerModuleJNI.DeviceWifiInfo_deviceName_set(swigCPtr, this, value);
  }

  public void setDeviceWifiErrorCode(int value) {
    RsDeviceControllerModuleJNI.DeviceWifiInfo_deviceWifiErrorCode_set(swigCPtr, this, value);
  }

  public void setDeviceWifiErrorMsg(String value) {
    RsDeviceControllerModuleJNI.DeviceWifiInfo_deviceWifiErrorMsg_set(swigCPtr, this, value);
  }

  /**
   * A null value throws NullPointerException while the argument is evaluated, before any JNI call
   * is made.
   */
  public void setDeviceWifiState(DeviceWifiState value) {
    RsDeviceControllerModuleJNI.DeviceWifiInfo_deviceWifiState_set(swigCPtr, this, value.swigValue());
  }

  public void setDeviceWifiToWlanState(DeviceWifiToWLANState value) {
    RsDeviceControllerModuleJNI.DeviceWifiInfo_deviceWifiToWlanState_set(swigCPtr, this, value.swigValue());
  }

  public DeviceWifiInfo() {
    this(RsDeviceControllerModuleJNI.new_DeviceWifiInfo(), true);
  }

}
