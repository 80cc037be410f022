/*
 * Wraps a native record that groups a capture position vector, a photo path, a capture timestamp,
 * three int counters, a key and a scan id. Each getter and setter reads or writes one field
 * through RsDeviceControllerModuleJNI using the stored native address, so calls made after delete
 * pass address 0. The no-argument constructor allocates an owned record, which delete or finalize
 * frees unless swigRelease hands it off.
 */
package com.lansaren.rsdevicecontroller;

public class HandleCloseupPhotoContext {
  private transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public HandleCloseupPhotoContext(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(HandleCloseupPhotoContext obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Turns ownership over to the caller: throws if the record is not owned, otherwise clears the
   * flag so delete zeroes the address without freeing, then returns the old address.
   */
  public static long swigRelease(HandleCloseupPhotoContext obj) {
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

  /**
   * Runs the native delete only while the record is owned and the address is nonzero, then zeroes
   * the address so repeat calls do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RsDeviceControllerModuleJNI.delete_HandleCloseupPhotoContext(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Passes the vector's address; getCPtr sends a null value as address 0.
   */
  public void setCapturePos(DoubleVector value) {
    RsDeviceControllerModuleJNI.HandleCloseupPhotoContext_capturePos_set(swigCPtr, this, DoubleVector.getCPtr(value), value);
  }

  /**
   * Address 0 yields null. Any other value becomes a non-owning DoubleVector, so deleting it
   * leaves this record's position untouched.
   */
  public DoubleVector getCapturePos() {
    long cPtr = RsDeviceControllerModuleJNI.HandleCloseupPhotoContext_capturePos_get(swigCPtr, this);
    return (cPtr == 0) ? null : new DoubleVector(cPtr, false);
  }

  public void setPhotoPath(String value) {
    RsDeviceControllerModuleJNI.HandleCloseupPhotoContext_photoPath_set(swigCPtr, this, value);
  }

  public String getPhotoPath() {
    return RsDeviceControllerModuleJNI.HandleCloseupPhotoContext_photoPath_get(swigCPtr, this);
  }

  public void setCaptureTimestamp(long value) {
    RsDeviceControllerModuleJNI.HandleCloseupPhotoContext_captureTimestamp_set(swigCPtr, this, value);
  }

  public long getCaptureTimestamp() {
    return RsDeviceControllerModuleJNI.HandleCloseupPhotoContext_captureTimestamp_get(swigCPtr, this);
  }

  public void setAllCount(int value) {
    RsDeviceControllerModuleJNI.HandleCloseupPhotoContext_allCount_set(swigCPtr, this, value);
  }

  public int getAllCount() {
    return RsDeviceControllerModuleJNI.HandleCloseupPhotoContext_allCount_get(swigCPtr, this);
  }

  public void setCaptureIndex(int value) {
    RsDeviceControllerModuleJNI.HandleCloseupPhotoContext_captureIndex_set(swigCPtr, this, value);
  }

  public int getCaptureIndex() {
    return RsDeviceControllerModuleJNI.HandleCloseupPhotoContext_captureIndex_get(swigCPtr, this);
  }

  public void setErrorCount(int value) {
    RsDeviceControllerModuleJNI.HandleCloseupPhotoContext_errorCount_set(swigCPtr, this, value);
  }

  public int getErrorCount() {
    return RsDeviceControllerModuleJNI.HandleCloseupPhotoContext_errorCount_get(swigCPtr, this);
  }

  public void setKey(String value) {
    RsDeviceControllerModuleJNI.HandleCloseupPhotoContext_key_set(swigCPtr, this, value);
  }

  public String getKey() {
    return RsDeviceControllerModuleJNI.HandleCloseupPhotoContext_key_get(swigCPtr, this);
  }

  public void setScanId(String value) {
    RsDeviceControllerModuleJNI.HandleCloseupPhotoContext_scanId_set(swigCPtr, this, value);
  }

  public String getScanId() {
    return RsDeviceControllerModuleJNI.HandleCloseupPhotoContext_scanId_get(swigCPtr, this);
  }

  public HandleCloseupPhotoContext() {
    this(RsDeviceControllerModuleJNI.new_HandleCloseupPhotoContext(), true);
  }

}
