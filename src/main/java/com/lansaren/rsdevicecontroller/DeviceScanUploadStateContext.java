/*
 * Wraps a native upload-state record for one scan through a JNI handle. Its accessors read or
 * write native fields directly. The nested request is exposed as a non-owning wrapper, and the
 * state travels as an int code converted by DeviceScanUploadState. Native memory is freed once, by
 * whichever of delete, swigRelease or finalization runs first while the wrapper owns it.
 */
package com.lansaren.rsdevicecontroller;

public class DeviceScanUploadStateContext {
  private transient long swigCPtr;
  /**
   * True only for wrappers that must free the native record themselves.
   */
  public transient boolean swigCMemOwn;

  public DeviceScanUploadStateContext(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DeviceScanUploadStateContext obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Throws if this wrapper does not own the memory. Otherwise it gives up ownership, zeroes its
   * own handle, and returns the still-allocated address.
   */
  public static long swigRelease(DeviceScanUploadStateContext obj) {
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
      // Non-owning wrappers skip the native free but still zero the handle.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RsDeviceControllerModuleJNI.delete_DeviceScanUploadStateContext(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public DeviceScanUploadStateRequest getRequest() {
    long cPtr = RsDeviceControllerModuleJNI.DeviceScanUploadStateContext_request_get(swigCPtr, this);
    // A returned wrapper never frees the embedded request; 0 yields null.
    return (cPtr == 0) ? null : new DeviceScanUploadStateRequest(cPtr, false);
  }

  public int getUploadErrorCode() {
    return RsDeviceControllerModuleJNI.DeviceScanUploadStateContext_uploadErrorCode_get(swigCPtr, this);
  }

  public String getUploadErrorMsg() {
    return RsDeviceControllerModuleJNI.DeviceScanUploadStateContext_uploadErrorMsg_get(swigCPtr, this);
  }

  public float getUploadProgress() {
    return RsDeviceControllerModuleJNI.DeviceScanUploadStateContext_uploadProgress_get(swigCPtr, this);
  }

  public DeviceScanUploadState getUploadState() {
    // A native code that matches no constant makes swigToEnum throw IllegalArgumentException.
    return DeviceScanUploadState.swigToEnum(RsDeviceControllerModuleJNI.DeviceScanUploadStateContext_uploadState_get(swigCPtr, this));
  }

  public long getUploadStateTs() {
    return RsDeviceControllerModuleJNI.DeviceScanUploadStateContext_uploadStateTs_get(swigCPtr, this);
  }

  public long getWatchStartTs() {
    return RsDeviceControllerModuleJNI.DeviceScanUploadStateContext_watchStartTs_get(swigCPtr, this);
  }

  public void setRequest(DeviceScanUploadStateRequest value) {
    // A null value is sent as address 0.
    RsDeviceControllerModuleJNI.DeviceScanUploadStateContext_request_set(swigCPtr, this, DeviceScanUploadStateRequest.getCPtr(value), value);
  }

  public void setUploadErrorCode(int value) {
    RsDeviceControllerModuleJNI.DeviceScanUploadStateContext_uploadErrorCode_set(swigCPtr, this, value);
  }

  public void setUploadErrorMsg(String value) {
    RsDeviceControllerModuleJNI.DeviceScanUploadStateContext_uploadErrorMsg_set(swigCPtr, this, value);
  }

  public void setUploadProgress(float value) {
    RsDeviceControllerModuleJNI.DeviceScanUploadStateContext_uploadProgress_set(swigCPtr, this, value);
  }

  public void setUploadState(DeviceScanUploadState value) {
    // A null state throws NullPointerException before any native call.
    RsDeviceControllerModuleJNI.DeviceScanUploadStateContext_uploadState_set(swigCPtr, this, value.swigValue());
  }

  public void setUploadStateTs(long value) {
    RsDeviceControllerModuleJNI.DeviceScanUploadStateContext_uploadStateTs_set(swigCPtr, this, value);
  }

  public void setWatchStartTs(long value) {
    RsDeviceControllerModuleJNI.DeviceScanUploadStateContext_watchStartTs_set(swigCPtr, this, value);
  }

  public DeviceScanUploadStateContext() {
    // Creates and owns a new native record.
    this(RsDeviceControllerModuleJNI.new_DeviceScanUploadStateContext(), true);
  }

}
