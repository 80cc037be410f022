/*
 * Java-side log callback that native code can call into: subclasses override onLog, and the
 * no-argument constructor links the new Java object to its native counterpart.
 */
package com.lansaren.rsdevicecontroller;

public class RsdbLogCallback {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  public RsdbLogCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(RsdbLogCallback obj) {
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
        RsDeviceControllerModuleJNI.delete_RsdbLogCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void onLog(int level, String logString) {
    // The exact base class calls the plain native onLog, while a subclass uses the explicit
    // variant, so super.onLog from an override reaches the native base code instead of calling
    // back into Java.
    if (getClass() == RsdbLogCallback.class) RsDeviceControllerModuleJNI.RsdbLogCallback_onLog(swigCPtr, this, level, logString); else RsDeviceControllerModuleJNI.RsdbLogCallback_onLogSwigExplicitRsdbLogCallback(swigCPtr, this, level, logString);
  }

  public RsdbLogCallback() {
    this(RsDeviceControllerModuleJNI.new_RsdbLogCallback(), true);
    RsDeviceControllerModuleJNI.RsdbLogCallback_director_connect(this, swigCPtr, true, true);
    // Giving up ownership right after connecting means delete and finalize on this wrapper never
    // free the native object; change_ownership informs the native side of the switch.
    swigReleaseOwnership();
  }

  public void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

  public void swigReleaseOwnership() {
    swigSetCMemOwn(false);
    RsDeviceControllerModuleJNI.RsdbLogCallback_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigSetCMemOwn(true);
    RsDeviceControllerModuleJNI.RsdbLogCallback_change_ownership(this, swigCPtr, true);
  }

  /**
   * Ownership is cleared first, so delete only zeroes the address and frees nothing.
   */
  public void swigDirectorDisconnect() {
    swigSetCMemOwn(false);
    delete();
  }

}
