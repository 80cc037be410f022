/*
 * Wraps a native download request with a key, a save path and a seek value, and reads or writes
 * each through RsDeviceControllerModuleJNI. The no-argument constructor creates an owned native
 * object. delete and finalize free it only while swigCMemOwn is true, and swigRelease transfers it
 * out.
 */
package com.lansaren.rsdevicecontroller;

public class RsFileDownloadRequest {
  private transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public RsFileDownloadRequest(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(RsFileDownloadRequest obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Returns 0 for null. It throws when this wrapper does not own the memory. Otherwise it returns
   * the pointer after clearing ownership, so the following delete zeroes the pointer without
   * freeing the object.
   */
  public static long swigRelease(RsFileDownloadRequest obj) {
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
   * Synchronized. The first call frees the native object if it is owned, and zeroing the pointer
   * makes later calls and finalize do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RsDeviceControllerModuleJNI.delete_RsFileDownloadRequest(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setKey(String value) {
    RsDeviceControllerModuleJNI.RsFileDownloadRequest_key_set(swigCPtr, this, value);
  }

  public String getKey() {
    return RsDeviceControllerModuleJNI.RsFileDownloadRequest_key_get(swigCPtr, this);
  }

  public void setSavePath(String value) {
    RsDeviceControllerModuleJNI.RsFileDownloadRequest_savePath_set(swigCPtr, this, value);
  }

  public String getSavePath() {
    return RsDeviceControllerModuleJNI.RsFileDownloadRequest_savePath_get(swigCPtr, this);
  }

  /**
   * The seek value is passed through as a long, with no range check on the Java side.
   */
  public void setSeek(long value) {
    RsDeviceControllerModuleJNI.RsFileDownloadRequest_seek_set(swigCPtr, this, value);
  }

  public long getSeek() {
    return RsDeviceControllerModuleJNI.RsFileDownloadRequest_seek_get(swigCPtr, this);
  }

  public RsFileDownloadRequest() {
    this(RsDeviceControllerModuleJNI.new_RsFileDownloadRequest(), true);
  }

}
