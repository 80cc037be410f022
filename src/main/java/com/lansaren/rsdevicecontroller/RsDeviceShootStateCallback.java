/*
 * Wraps a native shooting-state callback, held as a raw pointer, and forwards every notification
 * and query through RsDeviceControllerModuleJNI. Each forwarding method picks the plain native
 * entry when this object's class is exactly RsDeviceShootStateCallback, and picks the SwigExplicit
 * entry for a subclass instance. The no-argument constructor creates a native object, hands this
 * wrapper to director_connect and then releases ownership. The swigCMemOwn flag alone decides
 * whether delete, which finalize also calls, frees the native object before zeroing the pointer.
 */
package com.lansaren.rsdevicecontroller;

public class RsDeviceShootStateCallback {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  public RsDeviceShootStateCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(RsDeviceShootStateCallback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  public void finalize() {
    delete();
  }

  /**
   * Synchronized, and it acts only once. When the object is owned, the flag is cleared before the
   * native delete, and the pointer is zeroed in every case, so repeated calls and finalize do
   * nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RsDeviceControllerModuleJNI.delete_RsDeviceShootStateCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void shootStateChanged(DeviceShootScanContext context, DeviceShootState oldState, DeviceShootState newState, int errorCode, String errorDescription) {
    // Contexts go to native code as a pointer, which is 0 when null, together with the object.
    // oldState and newState must be non-null because swigValue is called on each.
    if (getClass() == RsDeviceShootStateCallback.class) RsDeviceControllerModuleJNI.RsDeviceShootStateCallback_shootStateChanged(swigCPtr, this, DeviceShootScanContext.getCPtr(context), context, oldState.swigValue(), newState.swigValue(), errorCode, errorDescription); else RsDeviceControllerModuleJNI.RsDeviceShootStateCallback_shootStateChangedSwigExplicitRsDeviceShootStateCallback(swigCPtr, this, DeviceShootScanContext.getCPtr(context), context, oldState.swigValue(), newState.swigValue(), errorCode, errorDescription);
  }

  public void resumeStateChagned(DeviceResumeScanRequest request, DeviceResumeState oldState, DeviceResumeState newState, int errorCode, String errorDescription) {
    // The method name is kept as spelled. The pattern matches shootStateChanged, with
    // DeviceResumeScanRequest and DeviceResumeState taking the place of the context and shoot
    // states.
    if (getClass() == RsDeviceShootStateCallback.class) RsDeviceControllerModuleJNI.RsDeviceShootStateCallback_resumeStateChagned(swigCPtr, this, DeviceResumeScanRequest.getCPtr(request), request, oldState.swigValue(), newState.swigValue(), errorCode, errorDescription); else RsDeviceControllerModuleJNI.RsDeviceShootStateCallback_resumeStateChagnedSwigExplicitRsDeviceShootStateCallback(swigCPtr, this, DeviceResumeScanRequest.getCPtr(request), request, oldState.swigValue(), newState.swigValue(), errorCode, errorDescription);
  }

  public void shootingNotFailedError(DeviceShootScanContext context, int errorCode, String description) {
    if (getClass() == RsDeviceShootStateCallback.class) RsDeviceControllerModuleJNI.RsDeviceShootStateCallback_shootingNotFailedError(swigCPtr, this, DeviceShootScanContext.getCPtr(context), context, errorCode, description); else RsDeviceControllerModuleJNI.RsDeviceShootStateCallback_shootingNotFailedErrorSwigExplicitRsDeviceShootStateCallback(swigCPtr, this, DeviceShootScanContext.getCPtr(context), context, errorCode, description);
  }

  public void shootingDownloadProductFileCompletion(DeviceShootScanContext context, boolean success, long productId, String productName, long productSize) {
    if (getClass() == RsDeviceShootStateCallback.class) RsDeviceControllerModuleJNI.RsDeviceShootStateCallback_shootingDownloadProductFileCompletion(swigCPtr, this, DeviceShootScanContext.getCPtr(context), context, success, productId, productName, productSize); else RsDeviceControllerModuleJNI.RsDeviceShootStateCallback_shootingDownloadProductFileCompletionSwigExplicitRsDeviceShootStateCallback(swigCPtr, this, DeviceShootScanContext.getCPtr(context), context, success, productId, productName, productSize);
  }

  public void shootingProgressChanged(DeviceShootScanContext context, int progress) {
    if (getClass() == RsDeviceShootStateCallback.class) RsDeviceControllerModuleJNI.RsDeviceShootStateCallback_shootingProgressChanged(swigCPtr, this, DeviceShootScanContext.getCPtr(context), context, progress); else RsDeviceControllerModuleJNI.RsDeviceShootStateCallback_shootingProgressChangedSwigExplicitRsDeviceShootStateCallback(swigCPtr, this, DeviceShootScanContext.getCPtr(context), context, progress);
  }

  public void onReceivePointCloud(DeviceShootScanContext context, FloatVector data, byte[] path) {
    // Sends data as a FloatVector pointer plus the object, and sends path as a raw byte array.
    if (getClass() == RsDeviceShootStateCallback.class) RsDeviceControllerModuleJNI.RsDeviceShootStateCallback_onReceivePointCloud(swigCPtr, this, DeviceShootScanContext.getCPtr(context), context, FloatVector.getCPtr(data), data, path); else RsDeviceControllerModuleJNI.RsDeviceShootStateCallback_onReceivePointCloudSwigExplicitRsDeviceShootStateCallback(swigCPtr, this, DeviceShootScanContext.getCPtr(context), context, FloatVector.getCPtr(data), data, path);
  }

  public void onReceivePointCloudNativeMemory(DeviceShootScanContext context, long data, long length) {
    // Unlike onReceivePointCloud, data and length reach native code as plain longs, with no
    // wrapper object.
    if (getClass() == RsDeviceShootStateCallback.class) RsDeviceControllerModuleJNI.RsDeviceShootStateCallback_onReceivePointCloudNativeMemory(swigCPtr, this, DeviceShootScanContext.getCPtr(context), context, data, length); else RsDeviceControllerModuleJNI.RsDeviceShootStateCallback_onReceivePointCloudNativeMemorySwigExplicitRsDeviceShootStateCallback(swigCPtr, this, DeviceShootScanContext.getCPtr(context), context, data, length);
  }

  public void onReceiveTrajectory(DeviceShootScanContext context, Int64Vector data, byte[] path) {
    // The trajectory counterpart of onReceivePointCloud, with an Int64Vector carrying the data.
    if (getClass() == RsDeviceShootStateCallback.class) RsDeviceControllerModuleJNI.RsDeviceShootStateCallback_onReceiveTrajectory(swigCPtr, this, DeviceShootScanContext.getCPtr(context), context, Int64Vector.getCPtr(data), data, path); else RsDeviceControllerModuleJNI.RsDeviceShootStateCallback_onReceiveTrajectorySwigExplicitRsDeviceShootStateCallback(swigCPtr, this, DeviceShootScanContext.getCPtr(context), context, Int64Vector.getCPtr(data), data, path);
  }

  public void onReceiveTrajectoryNativeMemory(DeviceShootScanContext context, long data, long length) {
    if (getClass() == RsDeviceShootStateCallback.class) RsDeviceControllerModuleJNI.RsDeviceShootStateCallback_onReceiveTrajectoryNativeMemory(swigCPtr, this, DeviceShootScanContext.getCPtr(context), context, data, length); else RsDeviceControllerModuleJNI.RsDeviceShootStateCallback_onReceiveTrajectoryNativeMemorySwigExplicitRsDeviceShootStateCallback(swigCPtr, this, DeviceShootScanContext.getCPtr(context), context, data, length);
  }

  public DownloadedHandleCloseupConfig getDownloadedHandleCloseupConfig() {
    // The returned DownloadedHandleCloseupConfig wraps the native result with ownership set to
    // true, so deleting or finalizing that object frees the native value.
    return new DownloadedHandleCloseupConfig((getClass() == RsDeviceShootStateCallback.class) ? RsDeviceControllerModuleJNI.RsDeviceShootStateCallback_getDownloadedHandleCloseupConfig(swigCPtr, this) : RsDeviceControllerModuleJNI.RsDeviceShootStateCallback_getDownloadedHandleCloseupConfigSwigExplicitRsDeviceShootStateCallback(swigCPtr, this), true);
  }

  /**
   * The native object is created as owned, connected to this wrapper, and then released, which
   * leaves swigCMemOwn false afterwards.
   */
  public RsDeviceShootStateCallback() {
    this(RsDeviceControllerModuleJNI.new_RsDeviceShootStateCallback(), true);
    RsDeviceControllerModuleJNI.RsDeviceShootStateCallback_director_connect(this, swigCPtr, true, true);
    swigReleaseOwnership();
  }

  /**
   * Ownership is cleared first, so delete only zeroes the pointer and leaves the native object
   * alive.
   */
  public void swigDirectorDisconnect() {
    swigSetCMemOwn(false);
    delete();
  }

  /**
   * Updates the Java flag and informs the native side together.
   */
  public void swigReleaseOwnership() {
    swigSetCMemOwn(false);
    RsDeviceControllerModuleJNI.RsDeviceShootStateCallback_change_ownership(this, swigCPtr, false);
  }

  /**
   * The reverse of swigReleaseOwnership, so a later delete or finalize frees the native object.
   */
  public void swigTakeOwnership() {
    swigSetCMemOwn(true);
    RsDeviceControllerModuleJNI.RsDeviceShootStateCallback_change_ownership(this, swigCPtr, true);
  }

  public void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

}
