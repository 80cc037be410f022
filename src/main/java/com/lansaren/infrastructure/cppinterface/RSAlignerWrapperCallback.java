/*
 * Lets native aligner code call back into Java with camera pose updates, by pairing this object
 * with a native callback object at construction. A Java subclass overrides matHasUpdate to receive
 * the poses. Ownership of the native object can be moved between Java and native code, and
 * disconnecting frees it through delete().
 */
package com.lansaren.infrastructure.cppinterface;

public class RSAlignerWrapperCallback {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  public RSAlignerWrapperCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(RSAlignerWrapperCallback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  public void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AlignerWrapperModuleJNI.delete_RSAlignerWrapperCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void matHasUpdate(StdVectorCameraPose cameraPose) {
    // Unsubclassed instances take the ordinary native entry; subclasses take the explicit base
    // entry, so a subclass calling super.matHasUpdate reaches the native base method rather than
    // dispatching back into its own override.
    if (getClass() == RSAlignerWrapperCallback.class) AlignerWrapperModuleJNI.RSAlignerWrapperCallback_matHasUpdate(swigCPtr, this, StdVectorCameraPose.getCPtr(cameraPose), cameraPose); else AlignerWrapperModuleJNI.RSAlignerWrapperCallback_matHasUpdateSwigExplicitRSAlignerWrapperCallback(swigCPtr, this, StdVectorCameraPose.getCPtr(cameraPose), cameraPose);
  }

  public RSAlignerWrapperCallback() {
    this(AlignerWrapperModuleJNI.new_RSAlignerWrapperCallback(), true);
    // Registers this Java object with its new native counterpart; the true argument is passed
    // together with the ownership flag the constructor just set.
    AlignerWrapperModuleJNI.RSAlignerWrapperCallback_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  /**
   * Clears Java ownership and tells the native side, so delete() and finalization stop freeing the
   * native object.
   */
  public void swigReleaseOwnership() {
    swigSetCMemOwn(false);
    AlignerWrapperModuleJNI.RSAlignerWrapperCallback_change_ownership(this, swigCPtr, false);
  }

  /**
   * Reclaims ownership on both sides, so delete() or finalization frees the native object again.
   */
  public void swigTakeOwnership() {
    swigSetCMemOwn(true);
    AlignerWrapperModuleJNI.RSAlignerWrapperCallback_change_ownership(this, swigCPtr, true);
  }

  public void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

  /**
   * Ownership is cleared before delete(), so delete() only drops the address and never frees the
   * native object.
   */
  public void swigDirectorDisconnect() {
    swigSetCMemOwn(false);
    delete();
  }

}
