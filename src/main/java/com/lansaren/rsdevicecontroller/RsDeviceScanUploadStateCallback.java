/*
 * Wraps a native scan-upload callback behind a raw pointer with an ownership flag. delete frees
 * the native object only when it is owned, then zeroes the pointer. There is no no-argument
 * constructor, so instances come only from an existing pointer. deviceScanUploadStateChange always
 * calls the single native entry, with no check on the subclass.
 */
package com.lansaren.rsdevicecontroller;

public class RsDeviceScanUploadStateCallback {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  public RsDeviceScanUploadStateCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(RsDeviceScanUploadStateCallback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  public void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RsDeviceControllerModuleJNI.delete_RsDeviceScanUploadStateCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void deviceScanUploadStateChange(boolean stop, DeviceScanUploadStateContext context, int errorCode, String errorDescription) {
    // context is passed both as its pointer, which is 0 when it is null, and as the object itself.
    RsDeviceControllerModuleJNI.RsDeviceScanUploadStateCallback_deviceScanUploadStateChange(swigCPtr, this, stop, DeviceScanUploadStateContext.getCPtr(context), context, errorCode, errorDescription);
  }

  public void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

}
