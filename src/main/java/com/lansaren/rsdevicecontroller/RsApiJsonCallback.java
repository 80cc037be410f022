/*
 * Gives Java code a response callback. The no-argument constructor creates the underlying
 * callback, connects it to this object with director_connect, and then releases Java-side
 * ownership. onResponse takes the plain entry point only when the object is exactly this class and
 * the SwigExplicit entry point for any subclass. callOnResponse calls through the handle with the
 * same four arguments.
 */
package com.lansaren.rsdevicecontroller;

public class RsApiJsonCallback {
	private transient long swigCPtr;
	private transient boolean swigCMemOwn;
	
	public RsApiJsonCallback(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}
	
	public static long getCPtr(RsApiJsonCallback obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	
	public void finalize() {
		delete();
	}
	
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				RsDeviceControllerModuleJNI.delete_RsApiJsonCallback(swigCPtr);
			}
			swigCPtr = 0;
		}
	}
	
  public void callOnResponse(boolean success, String rseTag, int status, String statusMessage) {
    RsDeviceControllerModuleJNI.RsApiJsonCallback_callOnResponse(swigCPtr, this, success, rseTag, status, statusMessage);
  }

  public void onResponse(boolean success, String rseTag, int status, String statusMessage) {
    // The comparison uses getClass rather than instanceof, so any subclass, even one that does not
    // override onResponse, takes the SwigExplicit path.
    if (getClass() == RsApiJsonCallback.class) RsDeviceControllerModuleJNI.RsApiJsonCallback_onResponse(swigCPtr, this, success, rseTag, status, statusMessage); else RsDeviceControllerModuleJNI.RsApiJsonCallback_onResponseSwigExplicitRsApiJsonCallback(swigCPtr, this, success, rseTag, status, statusMessage);
  }

  public RsApiJsonCallback() {
    this(RsDeviceControllerModuleJNI.new_RsApiJsonCallback(), true);
    RsDeviceControllerModuleJNI.RsApiJsonCallback_director_connect(this, swigCPtr, true, true);
    // After this, delete only zeroes the handle and does not free the callback until
    // swigTakeOwnership sets ownership again.
    swigReleaseOwnership();
  }

  /**
   * Ownership is cleared before delete, so this drops the handle without freeing the callback.
   */
  public void swigDirectorDisconnect() {
    swigSetCMemOwn(false);
    delete();
  }

  public void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

  public void swigReleaseOwnership() {
    swigSetCMemOwn(false);
    RsDeviceControllerModuleJNI.RsApiJsonCallback_change_ownership(this, swigCPtr, false);
  }

  /**
   * Sets the Java flag and reports the change through change_ownership; from then on delete or
   * finalize frees the callback.
   */
  public void swigTakeOwnership() {
    swigSetCMemOwn(true);
    RsDeviceControllerModuleJNI.RsApiJsonCallback_change_ownership(this, swigCPtr, true);
  }

}
