/*
 * Wraps a native shoot-scan record through a JNI handle. It stores the scan request, an rtk
 * status, a byte size, distance, duration, velocity, and two start values. Each accessor forwards
 * the handle to RsDeviceControllerModuleJNI. Ownership decides whether delete, swigRelease or
 * finalization frees the native record. Objects from getRequest only borrow memory inside this
 * record.
 */
package com.lansaren.rsdevicecontroller;

import java.math.BigInteger;

public class DeviceShootScanContext {
  private transient long swigCPtr;
  /**
   * Only an owning wrapper frees native memory, and the flag is cleared once that has happened.
   */
  public transient boolean swigCMemOwn;

  public DeviceShootScanContext(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DeviceShootScanContext obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Moves ownership out: the address is returned unfreed, and this wrapper is left with handle 0.
   * An unowned object makes it throw RuntimeException, and null returns 0.
   */
  public static long swigRelease(DeviceShootScanContext obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // Clearing ownership before the native call keeps a repeated or concurrent delete from
      // freeing twice.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RsDeviceControllerModuleJNI.delete_DeviceShootScanContext(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public DeviceShootScanRequest getRequest() {
    long cPtr = RsDeviceControllerModuleJNI.DeviceShootScanContext_request_get(swigCPtr, this);
    // Returned with ownership false, so this object never frees the embedded request.
    return (cPtr == 0) ? null : new DeviceShootScanRequest(cPtr, false);
  }

  public int getRtkStatus() {
    return RsDeviceControllerModuleJNI.DeviceShootScanContext_rtkStatus_get(swigCPtr, this);
  }

  public BigInteger getScanByteSize() {
    // The size arrives as a BigInteger, which can hold values above Long.MAX_VALUE.
    return RsDeviceControllerModuleJNI.DeviceShootScanContext_scanByteSize_get(swigCPtr, this);
  }

  public float getShootDistance() {
    return RsDeviceControllerModuleJNI.DeviceShootScanContext_shootDistance_get(swigCPtr, this);
  }

  public long getShootDuration() {
    return RsDeviceControllerModuleJNI.DeviceShootScanContext_shootDuration_get(swigCPtr, this);
  }

  public float getShootVelocity() {
    return RsDeviceControllerModuleJNI.DeviceShootScanContext_shootVelocity_get(swigCPtr, this);
  }

  public long getTsDeviceStartShoot() {
    return RsDeviceControllerModuleJNI.DeviceShootScanContext_tsDeviceStartShoot_get(swigCPtr, this);
  }

  public long getTsUserStartShoot() {
    return RsDeviceControllerModuleJNI.DeviceShootScanContext_tsUserStartShoot_get(swigCPtr, this);
  }

  public void setRequest(DeviceShootScanRequest value) {
    // getCPtr maps null to address 0; the value itself is also passed alongside its address.
    RsDeviceControllerModuleJNI.DeviceShootScanContext_request_set(swigCPtr, this, DeviceShootScanRequest.getCPtr(value), value);
  }

  public void setRtkStatus(int value) {
    RsDeviceControllerModuleJNI.DeviceShootScanContext_rtkStatus_set(swigCPtr, this, value);
  }

  public void setScanByteSize(BigInteger value) {
    // The BigInteger is handed to native code, which stores it in the size field.
    RsDeviceControllerModuleJNI.DeviceShootScanContext_scanByteSize_set(swigCPtr, this, value);
  }

  public void setShootDistance(float value) {
    RsDeviceControllerModuleJNI.DeviceShootScanContext_shootDistance_set(swigCPtr, this, value);
  }

  public void setShootDuration(long value) {
    RsDeviceControllerModuleJNI.DeviceShootScanContext_shootDuration_set(swigCPtr, this, value);
  }

  public void setShootVelocity(float value) {
    RsDeviceControllerModuleJNI.DeviceShootScanContext_shootVelocity_set(swigCPtr, this, value);
  }

  public void setTsDeviceStartShoot(long value) {
    RsDeviceControllerModuleJNI.DeviceShootScanContext_tsDeviceStartShoot_set(swigCPtr, this, value);
  }

  public void setTsUserStartShoot(long value) {
    RsDeviceControllerModuleJNI.DeviceShootScanContext_tsUserStartShoot_set(swigCPtr, this, value);
  }

  public DeviceShootScanContext() {
    // Allocates a native record through JNI and marks it owned.
    this(RsDeviceControllerModuleJNI.new_DeviceShootScanContext(), true);
  }

}
