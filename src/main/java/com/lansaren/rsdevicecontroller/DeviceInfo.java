/*
 * Wraps a native device description with a device name and a flag for raw-data support, both
 * accessed through RsDeviceControllerModuleJNI. Ownership of the native object is kept in a
 * private flag that callers change only through swigSetCMemOwn. delete frees the native object
 * only while that flag is set.
 */
package com.lansaren.rsdevicecontroller;

public class DeviceInfo {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  public DeviceInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DeviceInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Frees at most once: the flag is cleared before the native delete, and the address is zeroed
   * either way.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        RsDeviceControllerModuleJNI.delete_DeviceInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void finalize() {
    delete();
  }

  public void setDeviceName(String value) {
    RsDeviceControllerModuleJNI.DeviceInfo_deviceName_set(swigCPtr, this, value);
  }

  public String getDeviceName() {
    return RsDeviceControllerModuleJNI.DeviceInfo_deviceName_get(swigCPtr, this);
  }

  public void setIsSupportProductRawData(boolean value) {
    RsDeviceControllerModuleJNI.DeviceInfo_isSupportProductRawData_set(swigCPtr, this, value);
  }

  public boolean getIsSupportProductRawData() {
    return RsDeviceControllerModuleJNI.DeviceInfo_isSupportProductRawData_get(swigCPtr, this);
  }

  /**
   * Setting this to false before delete or finalize leaves the native object to be freed
   * elsewhere.
   */
  public void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

  public DeviceInfo() {
    this(RsDeviceControllerModuleJNI.new_DeviceInfo(), true);
  }

}
