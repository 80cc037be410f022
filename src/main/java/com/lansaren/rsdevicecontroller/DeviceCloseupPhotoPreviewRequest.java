/*
 * Wraps a native preview request whose one field, the preview save path, is accessed through
 * RsDeviceControllerModuleJNI. The wrapper holds a native address and an ownership flag, and only
 * an owning wrapper frees the native object, in delete or finalize.
 */
package com.lansaren.rsdevicecontroller;

public class DeviceCloseupPhotoPreviewRequest {
  private transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public DeviceCloseupPhotoPreviewRequest(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DeviceCloseupPhotoPreviewRequest obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Gives the native address to the caller and drops ownership. It throws if the memory is not
   * owned and returns 0 for null; clearing the flag first keeps delete from freeing.
   */
  public static long swigRelease(DeviceCloseupPhotoPreviewRequest obj) {
    long ptr = 0;
    if(obj != null) {
      if(!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  /**
   * Frees the native request only if owned, then zeroes the address, so repeated calls are
   * harmless.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        RsDeviceControllerModuleJNI.delete_DeviceCloseupPhotoPreviewRequest(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void finalize() {
    delete();
  }

  public void setPreviewSavePath(String value) {
    RsDeviceControllerModuleJNI.DeviceCloseupPhotoPreviewRequest_previewSavePath_set(swigCPtr, this, value);
  }

  public String getPreviewSavePath() {
    return RsDeviceControllerModuleJNI.DeviceCloseupPhotoPreviewRequest_previewSavePath_get(swigCPtr, this);
  }

  public DeviceCloseupPhotoPreviewRequest() {
    this(RsDeviceControllerModuleJNI.new_DeviceCloseupPhotoPreviewRequest(), true);
  }

}
