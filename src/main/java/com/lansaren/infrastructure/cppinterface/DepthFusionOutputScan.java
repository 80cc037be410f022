/*
 * Wraps a native output-scan record pairing a scan id with a fused-depth path, both strings read
 * and set through JNI calls on the held address. Whether delete and finalize free the record
 * depends on swigCMemOwn, which swigRelease clears when handing the address elsewhere.
 */
package com.lansaren.infrastructure.cppinterface;

public class DepthFusionOutputScan {
  private transient long swigCPtr;
  public transient boolean swigCMemOwn;

  /**
   * cMemoryOwn false, as used for elements viewed inside a container, leaves the native record
   * unfreed by this wrapper.
   */
  public DepthFusionOutputScan(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DepthFusionOutputScan obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static long swigRelease(DepthFusionOutputScan obj) {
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

  @SuppressWarnings("deprecation")
  @Override
  public void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before the native delete, so repeated delete calls do nothing after the
   * first.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AlignerWrapperModuleJNI.delete_DepthFusionOutputScan(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setScanId(String value) {
    AlignerWrapperModuleJNI.DepthFusionOutputScan_scanId_set(swigCPtr, this, value);
  }

  public String getScanId() {
    return AlignerWrapperModuleJNI.DepthFusionOutputScan_scanId_get(swigCPtr, this);
  }

  public void setFusedDepthPath(String value) {
    AlignerWrapperModuleJNI.DepthFusionOutputScan_fusedDepthPath_set(swigCPtr, this, value);
  }

  public String getFusedDepthPath() {
    return AlignerWrapperModuleJNI.DepthFusionOutputScan_fusedDepthPath_get(swigCPtr, this);
  }

  /**
   * Allocates a new native record and takes ownership.
   */
  public DepthFusionOutputScan() {
    this(AlignerWrapperModuleJNI.new_DepthFusionOutputScan(), true);
  }

}
