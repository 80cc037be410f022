/*
 * Wraps a native resume-scan record behind a JNI handle. Each getter and setter passes the stored
 * address to RsDeviceControllerModuleJNI, which reads or writes the native field. The wrapper
 * frees that memory only while it owns it, through delete, swigRelease or finalization.
 */
package com.lansaren.rsdevicecontroller;

public class DeviceResumeScanRequest {
  private transient long swigCPtr;
  /**
   * When true, delete frees the native record; wrappers built with false leave freeing to another
   * owner.
   */
  public transient boolean swigCMemOwn;

  public DeviceResumeScanRequest(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DeviceResumeScanRequest obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Ownership is cleared before delete, so delete only zeroes the handle and the returned address
   * stays allocated for its new owner; a null argument yields 0.
   */
  public static long swigRelease(DeviceResumeScanRequest obj) {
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

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // The flag is cleared before the native free, so a second call cannot free the record twice.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RsDeviceControllerModuleJNI.delete_DeviceResumeScanRequest(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public String getDeviceName() {
    return RsDeviceControllerModuleJNI.DeviceResumeScanRequest_deviceName_get(swigCPtr, this);
  }

  public String getFullTrackSavePath() {
    return RsDeviceControllerModuleJNI.DeviceResumeScanRequest_fullTrackSavePath_get(swigCPtr, this);
  }

  public DeviceShootScanRequest getScanRequest() {
    long cPtr = RsDeviceControllerModuleJNI.DeviceResumeScanRequest_scanRequest_get(swigCPtr, this);
    // The nested request is wrapped without ownership, so deleting the returned object frees
    // nothing.
    return (cPtr == 0) ? null : new DeviceShootScanRequest(cPtr, false);
  }

  public long getTsDeviceStartShoot() {
    return RsDeviceControllerModuleJNI.DeviceResumeScanRequest_tsDeviceStartShoot_get(swigCPtr, this);
  }

  public void setDeviceName(String value) {
    RsDeviceControllerModuleJNI.DeviceResumeScanRequest_deviceName_set(swigCPtr, this, value);
  }

  public void setFullTrackSavePath(String value) {
    RsDeviceControllerModuleJNI.DeviceResumeScanRequest_fullTrackSavePath_set(swigCPtr, this, value);
  }

  public void setScanRequest(DeviceShootScanRequest value) {
    RsDeviceControllerModuleJNI.DeviceResumeScanRequest_scanRequest_set(swigCPtr, this, DeviceShootScanRequest.getCPtr(value), value);
  }

  public void setTsDeviceStartShoot(long value) {
    RsDeviceControllerModuleJNI.DeviceResumeScanRequest_tsDeviceStartShoot_set(swigCPtr, this, value);
  }

  public DeviceResumeScanRequest() {
    // Allocates a fresh native record and owns it.
    this(RsDeviceControllerModuleJNI.new_DeviceResumeScanRequest(), true);
  }

}
