/*
 * Wraps a native upload-state request that holds a device node name and a scan id, reached through
 * a JNI handle. Setters write straight into native memory, and the object frees that memory only
 * if it owns it.
 */
package com.lansaren.rsdevicecontroller;

public class DeviceScanUploadStateRequest {
  private transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public DeviceScanUploadStateRequest(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DeviceScanUploadStateRequest obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static long swigRelease(DeviceScanUploadStateRequest obj) {
    long ptr = 0;
    if (obj != null) {
      // Releasing a borrowed wrapper is refused, because the memory belongs to someone else.
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  public synchronized void delete() {
    // A zero handle means already deleted or released, so repeated calls do nothing.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RsDeviceControllerModuleJNI.delete_DeviceScanUploadStateRequest(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public String getDeviceNodename() {
    return RsDeviceControllerModuleJNI.DeviceScanUploadStateRequest_deviceNodename_get(swigCPtr, this);
  }

  public String getScanId() {
    return RsDeviceControllerModuleJNI.DeviceScanUploadStateRequest_scanId_get(swigCPtr, this);
  }

  public void setDeviceNodename(String value) {
    RsDeviceControllerModuleJNI.DeviceScanUploadStateRequest_deviceNodename_set(swigCPtr, this, value);
  }

  public void setScanId(String value) {
    RsDeviceControllerModuleJNI.DeviceScanUploadStateRequest_scanId_set(swigCPtr, this, value);
  }

  public DeviceScanUploadStateRequest() {
    // New records are owned and freed by this wrapper.
    this(RsDeviceControllerModuleJNI.new_DeviceScanUploadStateRequest(), true);
  }

}
