/*
 * Receives close-up photo preview frames and preview and capture state changes through three
 * overridable methods. Each one passes the context's handle alongside the context and, for state
 * changes, converts both state values with swigValue before calling RsDeviceControllerModuleJNI.
 * An exact class check picks between the plain entry point and the SwigExplicit one used for
 * subclasses. The no-argument constructor creates the underlying callback, connects it with
 * director_connect and releases Java ownership, and swigTakeOwnership and swigDirectorDisconnect
 * change who frees it later.
 */
package com.lansaren.rsdevicecontroller;

public class RsDeviceCloseupPhotoStateCallback {
	private transient long swigCPtr;
	private transient boolean swigCMemOwn;
	
	public RsDeviceCloseupPhotoStateCallback(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}
	
	public static long getCPtr(RsDeviceCloseupPhotoStateCallback obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	
	public void finalize() {
		delete();
	}
	
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				RsDeviceControllerModuleJNI.delete_RsDeviceCloseupPhotoStateCallback(swigCPtr);
			}
			swigCPtr = 0;
		}
	}
	
  public void closeupPhotoPreviewFrameArrived(DeviceCloseupPhotoContext context, int frameId) {
    // A null context is passed as handle 0 because getCPtr maps null to 0.
    if (getClass() == RsDeviceCloseupPhotoStateCallback.class) RsDeviceControllerModuleJNI.RsDeviceCloseupPhotoStateCallback_closeupPhotoPreviewFrameArrived(swigCPtr, this, DeviceCloseupPhotoContext.getCPtr(context), context, frameId); else RsDeviceControllerModuleJNI.RsDeviceCloseupPhotoStateCallback_closeupPhotoPreviewFrameArrivedSwigExplicitRsDeviceCloseupPhotoStateCallback(swigCPtr, this, DeviceCloseupPhotoContext.getCPtr(context), context, frameId);
  }

  public void closeupPhotoStateCaptureChanged(DeviceCloseupPhotoContext context, DeviceCloseupPhotoCaptureState oldState, DeviceCloseupPhotoCaptureState newState, int event, String description) {
    // oldState and newState must be non-null, since swigValue is called on both before either
    // branch runs; the same holds for the preview method below.
    if (getClass() == RsDeviceCloseupPhotoStateCallback.class) RsDeviceControllerModuleJNI.RsDeviceCloseupPhotoStateCallback_closeupPhotoStateCaptureChanged(swigCPtr, this, DeviceCloseupPhotoContext.getCPtr(context), context, oldState.swigValue(), newState.swigValue(), event, description); else RsDeviceControllerModuleJNI.RsDeviceCloseupPhotoStateCallback_closeupPhotoStateCaptureChangedSwigExplicitRsDeviceCloseupPhotoStateCallback(swigCPtr, this, DeviceCloseupPhotoContext.getCPtr(context), context, oldState.swigValue(), newState.swigValue(), event, description);
  }

  public void closeupPhotoStatePreviewChanged(DeviceCloseupPhotoContext context, DeviceCloseupPhotoPreviewState oldState, DeviceCloseupPhotoPreviewState newState, int event, String description) {
    if (getClass() == RsDeviceCloseupPhotoStateCallback.class) RsDeviceControllerModuleJNI.RsDeviceCloseupPhotoStateCallback_closeupPhotoStatePreviewChanged(swigCPtr, this, DeviceCloseupPhotoContext.getCPtr(context), context, oldState.swigValue(), newState.swigValue(), event, description); else RsDeviceControllerModuleJNI.RsDeviceCloseupPhotoStateCallback_closeupPhotoStatePreviewChangedSwigExplicitRsDeviceCloseupPhotoStateCallback(swigCPtr, this, DeviceCloseupPhotoContext.getCPtr(context), context, oldState.swigValue(), newState.swigValue(), event, description);
  }

  public RsDeviceCloseupPhotoStateCallback() {
    this(RsDeviceControllerModuleJNI.new_RsDeviceCloseupPhotoStateCallback(), true);
    RsDeviceControllerModuleJNI.RsDeviceCloseupPhotoStateCallback_director_connect(this, swigCPtr, true, true);
    // Ownership is released right after connecting, so delete and finalize leave the callback
    // alive until swigTakeOwnership is called.
    swigReleaseOwnership();
  }

  /**
   * Clearing ownership first means delete zeroes the handle without freeing the callback.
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
    RsDeviceControllerModuleJNI.RsDeviceCloseupPhotoStateCallback_change_ownership(this, swigCPtr, false);
  }

  /**
   * Sets the flag locally and reports it through change_ownership, after which delete or finalize
   * frees the callback.
   */
  public void swigTakeOwnership() {
    swigSetCMemOwn(true);
    RsDeviceControllerModuleJNI.RsDeviceCloseupPhotoStateCallback_change_ownership(this, swigCPtr, true);
  }

}
