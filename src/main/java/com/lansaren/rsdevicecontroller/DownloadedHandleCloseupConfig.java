/*
 * Holds a native record with a scan id, a save directory path and a string vector, each read and
 * written through RsDeviceControllerModuleJNI using the stored native address. The no-argument
 * constructor allocates an owned record. delete, swigRelease and finalize manage its native memory
 * the same way as the list wrappers in this package.
 */
package com.lansaren.rsdevicecontroller;

public class DownloadedHandleCloseupConfig {
  private transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public DownloadedHandleCloseupConfig(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DownloadedHandleCloseupConfig obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Throws when the record is not owned. Otherwise it drops ownership so delete only zeroes the
   * address, and it returns that address for the caller to manage.
   */
  public static long swigRelease(DownloadedHandleCloseupConfig obj) {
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
  @Override
  public void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RsDeviceControllerModuleJNI.delete_DownloadedHandleCloseupConfig(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setScanId(String value) {
    RsDeviceControllerModuleJNI.DownloadedHandleCloseupConfig_scanId_set(swigCPtr, this, value);
  }

  public String getScanId() {
    return RsDeviceControllerModuleJNI.DownloadedHandleCloseupConfig_scanId_get(swigCPtr, this);
  }

  public void setSavePathDir(String value) {
    RsDeviceControllerModuleJNI.DownloadedHandleCloseupConfig_savePathDir_set(swigCPtr, this, value);
  }

  public String getSavePathDir() {
    return RsDeviceControllerModuleJNI.DownloadedHandleCloseupConfig_savePathDir_get(swigCPtr, this);
  }

  public void setDownloadedHandleCloseupList(StdVectorString value) {
    RsDeviceControllerModuleJNI.DownloadedHandleCloseupConfig_downloadedHandleCloseupList_set(swigCPtr, this, StdVectorString.getCPtr(value), value);
  }

  public StdVectorString getDownloadedHandleCloseupList() {
    // A 0 address maps to null. Any other address gets a wrapper that does not own the list, so
    // deleting that wrapper does not free the record's list.
    long cPtr = RsDeviceControllerModuleJNI.DownloadedHandleCloseupConfig_downloadedHandleCloseupList_get(swigCPtr, this);
    return (cPtr == 0) ? null : new StdVectorString(cPtr, false);
  }

  public DownloadedHandleCloseupConfig() {
    this(RsDeviceControllerModuleJNI.new_DownloadedHandleCloseupConfig(), true);
  }

}
