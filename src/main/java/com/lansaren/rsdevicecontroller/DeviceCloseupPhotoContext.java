/*
 * Wraps a native close-up photo context that holds the current capture and preview requests, a
 * capture position vector, a capture timestamp, and capture, preview and last-successful-preview
 * indices. Each getter and setter reads or writes one field of the native object through
 * RsDeviceControllerModuleJNI, using the address in swigCPtr. Request and vector getters return
 * non-owning wrappers, so those nested objects are never freed through them. Only a context
 * wrapper that owns its memory frees it, in delete or finalize.
 */
package com.lansaren.rsdevicecontroller;

public class DeviceCloseupPhotoContext {
  private transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public DeviceCloseupPhotoContext(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DeviceCloseupPhotoContext obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Returns the native address and gives up ownership. It throws when this wrapper does not own
   * the memory and returns 0 for null; because the flag is cleared first, the following delete
   * does not free.
   */
  public static long swigRelease(DeviceCloseupPhotoContext obj) {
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
   * Frees the native context at most once. A non-owning wrapper only has its address zeroed.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        RsDeviceControllerModuleJNI.delete_DeviceCloseupPhotoContext(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void finalize() {
    delete();
  }

  public void setCaptureRequest(DeviceCloseupPhotoCaptureRequest value) {
    // A null value is passed as address 0.
    RsDeviceControllerModuleJNI.DeviceCloseupPhotoContext_captureRequest_set(swigCPtr, this, DeviceCloseupPhotoCaptureRequest.getCPtr(value), value);
  }

  public DeviceCloseupPhotoCaptureRequest getCaptureRequest() {
    long cPtr = RsDeviceControllerModuleJNI.DeviceCloseupPhotoContext_captureRequest_get(swigCPtr, this);
    // An address of 0 from the native side becomes null. Otherwise the wrapper is created with
    // ownership false, so deleting it does not free the request held by the context.
    return (cPtr == 0) ? null : new DeviceCloseupPhotoCaptureRequest(cPtr, false);
  }

  public void setPreviewRequest(DeviceCloseupPhotoPreviewRequest value) {
    RsDeviceControllerModuleJNI.DeviceCloseupPhotoContext_previewRequest_set(swigCPtr, this, DeviceCloseupPhotoPreviewRequest.getCPtr(value), value);
  }

  public DeviceCloseupPhotoPreviewRequest getPreviewRequest() {
    long cPtr = RsDeviceControllerModuleJNI.DeviceCloseupPhotoContext_previewRequest_get(swigCPtr, this);
    // As with the capture request: null for address 0, otherwise a non-owning wrapper.
    return (cPtr == 0) ? null : new DeviceCloseupPhotoPreviewRequest(cPtr, false);
  }

  public void setCaptureTimestamp(long value) {
    RsDeviceControllerModuleJNI.DeviceCloseupPhotoContext_captureTimestamp_set(swigCPtr, this, value);
  }

  public long getCaptureTimestamp() {
    return RsDeviceControllerModuleJNI.DeviceCloseupPhotoContext_captureTimestamp_get(swigCPtr, this);
  }

  public void setCapturePos(DoubleVector value) {
    RsDeviceControllerModuleJNI.DeviceCloseupPhotoContext_capturePos_set(swigCPtr, this, DoubleVector.getCPtr(value), value);
  }

  public DoubleVector getCapturePos() {
    long cPtr = RsDeviceControllerModuleJNI.DeviceCloseupPhotoContext_capturePos_get(swigCPtr, this);
    // The position vector is returned as a non-owning wrapper, or as null when the native address
    // is 0.
    return (cPtr == 0) ? null : new DoubleVector(cPtr, false);
  }

  public void setCaptureIndex(int value) {
    RsDeviceControllerModuleJNI.DeviceCloseupPhotoContext_captureIndex_set(swigCPtr, this, value);
  }

  public int getCaptureIndex() {
    return RsDeviceControllerModuleJNI.DeviceCloseupPhotoContext_captureIndex_get(swigCPtr, this);
  }

  public void setPreviewIndex(int value) {
    RsDeviceControllerModuleJNI.DeviceCloseupPhotoContext_previewIndex_set(swigCPtr, this, value);
  }

  public int getPreviewIndex() {
    return RsDeviceControllerModuleJNI.DeviceCloseupPhotoContext_previewIndex_get(swigCPtr, this);
  }

  public void setLastSuccessPreivewIndex(int value) {
    RsDeviceControllerModuleJNI.DeviceCloseupPhotoContext_lastSuccessPreivewIndex_set(swigCPtr, this, value);
  }

  public int getLastSuccessPreivewIndex() {
    return RsDeviceControllerModuleJNI.DeviceCloseupPhotoContext_lastSuccessPreivewIndex_get(swigCPtr, this);
  }

  public DeviceCloseupPhotoContext() {
    this(RsDeviceControllerModuleJNI.new_DeviceCloseupPhotoContext(), true);
  }

}
