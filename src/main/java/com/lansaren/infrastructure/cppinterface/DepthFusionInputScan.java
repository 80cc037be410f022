/*
 * Wraps a native input-scan record of a scan id, a depth path and a confidence path, each stored
 * as a string and accessed through JNI calls on the held address. Ownership follows swigCMemOwn:
 * delete and finalize free the native record only while the flag is set, and swigRelease passes
 * the address to the caller and clears the flag.
 */
package com.lansaren.infrastructure.cppinterface;

public class DepthFusionInputScan {
  private transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public DepthFusionInputScan(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Null maps to 0, so a missing scan reaches native code as a null pointer.
   */
  public static long getCPtr(DepthFusionInputScan obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Throws unless owned; clearing the flag before delete means the record is not freed, only
   * detached from this wrapper.
   */
  public static long swigRelease(DepthFusionInputScan obj) {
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
   * Synchronized so finalize and an explicit delete cannot both free the record.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AlignerWrapperModuleJNI.delete_DepthFusionInputScan(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setScanId(String value) {
    AlignerWrapperModuleJNI.DepthFusionInputScan_scanId_set(swigCPtr, this, value);
  }

  public String getScanId() {
    return AlignerWrapperModuleJNI.DepthFusionInputScan_scanId_get(swigCPtr, this);
  }

  public void setDepthPath(String value) {
    AlignerWrapperModuleJNI.DepthFusionInputScan_depthPath_set(swigCPtr, this, value);
  }

  public String getDepthPath() {
    return AlignerWrapperModuleJNI.DepthFusionInputScan_depthPath_get(swigCPtr, this);
  }

  public void setConfidencePath(String value) {
    AlignerWrapperModuleJNI.DepthFusionInputScan_confidencePath_set(swigCPtr, this, value);
  }

  public String getConfidencePath() {
    return AlignerWrapperModuleJNI.DepthFusionInputScan_confidencePath_get(swigCPtr, this);
  }

  /**
   * Allocates an empty native record that this wrapper owns.
   */
  public DepthFusionInputScan() {
    this(AlignerWrapperModuleJNI.new_DepthFusionInputScan(), true);
  }

}
