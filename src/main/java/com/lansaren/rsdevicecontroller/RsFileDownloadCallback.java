/*
 * Wraps a native file-download callback held as a raw pointer. It forwards start, progress and
 * completion events through RsDeviceControllerModuleJNI, choosing the plain native entry for an
 * exact RsFileDownloadCallback and the SwigExplicit entry for a subclass. The no-argument
 * constructor creates a native object, passes this wrapper to director_connect and then releases
 * ownership. delete, which finalize also calls, frees the native object only while swigCMemOwn is
 * true.
 */
package com.lansaren.rsdevicecontroller;

public class RsFileDownloadCallback {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  public RsFileDownloadCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(RsFileDownloadCallback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  public void finalize() {
    delete();
  }

  /**
   * Synchronized, and safe to repeat: the pointer is zeroed after the first call. The native
   * object is freed only when it is owned, and the flag is cleared before that.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RsDeviceControllerModuleJNI.delete_RsFileDownloadCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void fileDownloadStart(RsFileDownloadContext context) {
    // context goes to native code as its pointer, which is 0 when null, alongside the object.
    if (getClass() == RsFileDownloadCallback.class) RsDeviceControllerModuleJNI.RsFileDownloadCallback_fileDownloadStart(swigCPtr, this, RsFileDownloadContext.getCPtr(context), context); else RsDeviceControllerModuleJNI.RsFileDownloadCallback_fileDownloadStartSwigExplicitRsFileDownloadCallback(swigCPtr, this, RsFileDownloadContext.getCPtr(context), context);
  }

  public void fileDownloadProgress(RsFileDownloadContext context, long totalSize, long downloadedSize) {
    // totalSize and downloadedSize are forwarded unchanged as longs.
    if (getClass() == RsFileDownloadCallback.class) RsDeviceControllerModuleJNI.RsFileDownloadCallback_fileDownloadProgress(swigCPtr, this, RsFileDownloadContext.getCPtr(context), context, totalSize, downloadedSize); else RsDeviceControllerModuleJNI.RsFileDownloadCallback_fileDownloadProgressSwigExplicitRsFileDownloadCallback(swigCPtr, this, RsFileDownloadContext.getCPtr(context), context, totalSize, downloadedSize);
  }

  public void fileDownloadCompletion(RsFileDownloadContext context, boolean success, int errorCode, String errorDescription) {
    if (getClass() == RsFileDownloadCallback.class) RsDeviceControllerModuleJNI.RsFileDownloadCallback_fileDownloadCompletion(swigCPtr, this, RsFileDownloadContext.getCPtr(context), context, success, errorCode, errorDescription); else RsDeviceControllerModuleJNI.RsFileDownloadCallback_fileDownloadCompletionSwigExplicitRsFileDownloadCallback(swigCPtr, this, RsFileDownloadContext.getCPtr(context), context, success, errorCode, errorDescription);
  }

  /**
   * The steps run in order: create the native object as owned, connect it to this wrapper, then
   * release ownership.
   */
  public RsFileDownloadCallback() {
    this(RsDeviceControllerModuleJNI.new_RsFileDownloadCallback(), true);
    RsDeviceControllerModuleJNI.RsFileDownloadCallback_director_connect(this, swigCPtr, true, true);
    swigReleaseOwnership();
  }

  /**
   * Because ownership is cleared before delete, the call zeroes the pointer but does not free the
   * native object.
   */
  public void swigDirectorDisconnect() {
    swigSetCMemOwn(false);
    delete();
  }

  /**
   * Keeps the Java flag and the native ownership state in step. swigTakeOwnership does the
   * opposite.
   */
  public void swigReleaseOwnership() {
    swigSetCMemOwn(false);
    RsDeviceControllerModuleJNI.RsFileDownloadCallback_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigSetCMemOwn(true);
    RsDeviceControllerModuleJNI.RsFileDownloadCallback_change_ownership(this, swigCPtr, true);
  }

  public void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

}
