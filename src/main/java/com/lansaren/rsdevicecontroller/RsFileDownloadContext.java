/*
 * Wraps a native download context holding a request, a downloaded size and service file info. Each
 * getter and setter reads or writes that native object through RsDeviceControllerModuleJNI. The
 * no-argument constructor creates an owned native object, which delete or finalize frees.
 * Object-valued getters return wrappers that do not own their target.
 */
package com.lansaren.rsdevicecontroller;

public class RsFileDownloadContext {
  private transient long swigCPtr;
  /**
   * Public, unlike in the callback classes, so swigRelease can read and clear it.
   */
  public transient boolean swigCMemOwn;

  public RsFileDownloadContext(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(RsFileDownloadContext obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the native pointer to the caller. It throws if the memory is not owned, clears
   * ownership, and lets delete zero the pointer without freeing the object. A null argument
   * returns 0.
   */
  public static long swigRelease(RsFileDownloadContext obj) {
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

  @Override
  public void finalize() {
    delete();
  }

  /**
   * Synchronized, and it acts once. An owned object is freed only after its flag is cleared, and
   * the pointer always ends at 0.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RsDeviceControllerModuleJNI.delete_RsFileDownloadContext(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setRequest(RsFileDownloadRequest value) {
    // value is passed both as its pointer, which is 0 when null, and as the object.
    RsDeviceControllerModuleJNI.RsFileDownloadContext_request_set(swigCPtr, this, RsFileDownloadRequest.getCPtr(value), value);
  }

  public RsFileDownloadRequest getRequest() {
    long cPtr = RsDeviceControllerModuleJNI.RsFileDownloadContext_request_get(swigCPtr, this);
    // A native result of 0 maps to null. Otherwise the wrapper is created with ownership false, so
    // deleting it never frees the native member.
    return (cPtr == 0) ? null : new RsFileDownloadRequest(cPtr, false);
  }

  public void setDownloadedSize(long value) {
    RsDeviceControllerModuleJNI.RsFileDownloadContext_downloadedSize_set(swigCPtr, this, value);
  }

  public long getDownloadedSize() {
    return RsDeviceControllerModuleJNI.RsFileDownloadContext_downloadedSize_get(swigCPtr, this);
  }

  public void setServiceFileInfo(RsFileDownloadServiceFileInfo value) {
    RsDeviceControllerModuleJNI.RsFileDownloadContext_serviceFileInfo_set(swigCPtr, this, RsFileDownloadServiceFileInfo.getCPtr(value), value);
  }

  public RsFileDownloadServiceFileInfo getServiceFileInfo() {
    long cPtr = RsDeviceControllerModuleJNI.RsFileDownloadContext_serviceFileInfo_get(swigCPtr, this);
    // Uses the same rule as getRequest: null for 0, otherwise a wrapper that does not own its
    // target.
    return (cPtr == 0) ? null : new RsFileDownloadServiceFileInfo(cPtr, false);
  }

  public RsFileDownloadContext() {
    this(RsDeviceControllerModuleJNI.new_RsFileDownloadContext(), true);
  }

}
