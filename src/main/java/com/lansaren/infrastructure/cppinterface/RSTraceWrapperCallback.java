/*
 * Receives trace notifications from native code, such as scope errors and sent scopes, by linking
 * this Java object to a native callback object when it is constructed. Subclasses override
 * onScopeError and onSendScope to handle them. Ownership of the native object can be handed
 * between Java and native code, and disconnecting releases the Java side without freeing it.
 */
package com.lansaren.infrastructure.cppinterface;

public class RSTraceWrapperCallback {
  /**
   * Native address of the callback object; 0 once delete() has run.
   */
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  public RSTraceWrapperCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(RSTraceWrapperCallback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  public void finalize() {
    delete();
  }

  /**
   * Synchronized; the flag is cleared before freeing and the address zeroed after, so repeat calls
   * do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AlignerWrapperModuleJNI.delete_RSTraceWrapperCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void onScopeError(String name, String module, int code, String error) {
    // Uses the ordinary native entry for unsubclassed instances and the explicit base entry for
    // subclasses, so super.onScopeError from an override reaches the native base behaviour.
    if (getClass() == RSTraceWrapperCallback.class) AlignerWrapperModuleJNI.RSTraceWrapperCallback_onScopeError(swigCPtr, this, name, module, code, error); else AlignerWrapperModuleJNI.RSTraceWrapperCallback_onScopeErrorSwigExplicitRSTraceWrapperCallback(swigCPtr, this, name, module, code, error);
  }

  public void onSendScope(String name, String module, String param) {
    // Same dispatch rule as onScopeError, passing the scope's name, module and parameter string.
    if (getClass() == RSTraceWrapperCallback.class) AlignerWrapperModuleJNI.RSTraceWrapperCallback_onSendScope(swigCPtr, this, name, module, param); else AlignerWrapperModuleJNI.RSTraceWrapperCallback_onSendScopeSwigExplicitRSTraceWrapperCallback(swigCPtr, this, name, module, param);
  }

  public RSTraceWrapperCallback() {
    this(AlignerWrapperModuleJNI.new_RSTraceWrapperCallback(), true);
    // Links the Java object to the native callback just created, so native calls reach overrides
    // in Java subclasses.
    AlignerWrapperModuleJNI.RSTraceWrapperCallback_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  /**
   * After this, delete() and finalization leave the native object alone, and the native side is
   * informed of the change.
   */
  public void swigReleaseOwnership() {
    swigSetCMemOwn(false);
    AlignerWrapperModuleJNI.RSTraceWrapperCallback_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigSetCMemOwn(true);
    AlignerWrapperModuleJNI.RSTraceWrapperCallback_change_ownership(this, swigCPtr, true);
  }

  public void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

  /**
   * Clearing ownership first means delete() only forgets the address without freeing the native
   * callback.
   */
  public void swigDirectorDisconnect() {
    swigSetCMemOwn(false);
    delete();
  }

}
