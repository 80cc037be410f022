/*
 * Java side of a native callback object whose closeupPhotoSynchronizedResult can be overridden in
 * Java subclasses. The no-argument constructor allocates the native object, connects it to this
 * Java instance and then gives up Java ownership. After that, delete() and the finalizer only zero
 * the pointer. The ownership methods keep the Java flag and the native side in step by updating
 * both.
 */
package com.lansaren.rsdevicecontroller;

public class RsHandleCloseupPhotoStateCallback {
  /**
   * Whether delete() frees the native object; cleared by the constructor's final step.
   */
  private transient boolean swigCMemOwn;

  /**
   * Native object address; 0 after delete().
   */
  private transient long swigCPtr;

  public RsHandleCloseupPhotoStateCallback(long swigCPtr, boolean swigCMemOwn) {
    this.swigCMemOwn = swigCMemOwn;
    this.swigCPtr = swigCPtr;
  }

  public static long getCPtr(RsHandleCloseupPhotoStateCallback callback) {
    long l;
    if (callback == null) {
      l = 0L;
    } else {
      l = callback.swigCPtr;
    }
    return l;
  }

  /**
   * The states travel as their swigValue() ints, so a null state throws NullPointerException
   * before any native call, while a null context becomes address 0.
   */
  public void closeupPhotoSynchronizedResult(HandleCloseupPhotoContext context, HandleCloseupPhotoState firstState, HandleCloseupPhotoState secondState) {
    // Subclasses (directors) must call the explicit base implementation to avoid recursing back into Java
    if (getClass() == RsHandleCloseupPhotoStateCallback.class) {
      RsDeviceControllerModuleJNI.RsHandleCloseupPhotoStateCallback_closeupPhotoSynchronizedResult(this.swigCPtr, this, HandleCloseupPhotoContext.getCPtr(context), context, firstState.swigValue(), secondState.swigValue());
    } else {
      RsDeviceControllerModuleJNI.RsHandleCloseupPhotoStateCallback_closeupPhotoSynchronizedResultSwigExplicitRsHandleCloseupPhotoStateCallback(this.swigCPtr, this, HandleCloseupPhotoContext.getCPtr(context), context, firstState.swigValue(), secondState.swigValue());
    } 
  }

  /**
   * Frees native memory only while owned; otherwise it just zeroes the pointer, leaving the native
   * object alive.
   */
  public synchronized void delete() {
    long l = this.swigCPtr;
    if (l != 0L) {
      if (this.swigCMemOwn) {
        this.swigCMemOwn = false;
        RsDeviceControllerModuleJNI.delete_RsHandleCloseupPhotoStateCallback(l);
      }
      this.swigCPtr = 0L;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  /**
   * Clearing ownership before delete() means only the Java pointer is dropped; the native object
   * is not freed here.
   */
  public void swigDirectorDisconnect() {
    swigSetCMemOwn(false);
    delete();
  }

  /**
   * Updates the Java flag and also tells the native side, passing false, so both agree on who owns
   * the object.
   */
  public void swigReleaseOwnership() {
    swigSetCMemOwn(false);
    RsDeviceControllerModuleJNI.RsHandleCloseupPhotoStateCallback_change_ownership(this, this.swigCPtr, false);
  }

  public void swigSetCMemOwn(boolean swigCMemOwn) {
    this.swigCMemOwn = swigCMemOwn;
  }

  /**
   * Mirror of swigReleaseOwnership: sets the flag true and passes true to the native side.
   */
  public void swigTakeOwnership() {
    swigSetCMemOwn(true);
    RsDeviceControllerModuleJNI.RsHandleCloseupPhotoStateCallback_change_ownership(this, this.swigCPtr, true);
  }

  public RsHandleCloseupPhotoStateCallback() {
    this(RsDeviceControllerModuleJNI.new_RsHandleCloseupPhotoStateCallback(), true);
    // Must follow the allocation, since it needs the native address just stored in swigCPtr.
    RsDeviceControllerModuleJNI.RsHandleCloseupPhotoStateCallback_director_connect(this, this.swigCPtr, true, true);
    // Runs last, so the object built as owned by the previous steps ends up not owned by this
    // wrapper.
    swigReleaseOwnership();
  }
}
