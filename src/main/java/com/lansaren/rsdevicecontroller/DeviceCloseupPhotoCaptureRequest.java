/*
 * Wraps a native capture request whose one field, the photo save path, is read and written through
 * RsDeviceControllerModuleJNI. The wrapper holds a native address and an ownership flag, and only
 * an owning wrapper frees the native object, either in delete or in finalize.
 */
package com.lansaren.rsdevicecontroller;

public class DeviceCloseupPhotoCaptureRequest {
  private transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public DeviceCloseupPhotoCaptureRequest(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DeviceCloseupPhotoCaptureRequest obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the native address to the caller and gives up ownership. It throws if this wrapper does
   * not own the memory, and returns 0 for null. Ownership is cleared before delete, so delete only
   * zeroes the address and does not free.
   */
  public static long swigRelease(DeviceCloseupPhotoCaptureRequest obj) {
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
   * Clears the ownership flag before the native delete and then zeroes the address, so a second
   * call does nothing.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        RsDeviceControllerModuleJNI.delete_DeviceCloseupPhotoCaptureRequest(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void finalize() {
    delete();
  }

  public void setPhotoSavePath(String value) {
    RsDeviceControllerModuleJNI.DeviceCloseupPhotoCaptureRequest_photoSavePath_set(swigCPtr, this, value);
  }

  public String getPhotoSavePath() {
    return RsDeviceControllerModuleJNI.DeviceCloseupPhotoCaptureRequest_photoSavePath_get(swigCPtr, this);
  }

  public DeviceCloseupPhotoCaptureRequest() {
    this(RsDeviceControllerModuleJNI.new_DeviceCloseupPhotoCaptureRequest(), true);
  }

}
