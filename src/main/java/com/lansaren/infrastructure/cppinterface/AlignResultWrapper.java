/*
 * Holds a native alignment-result object and exposes its fields as getters and setters. Each
 * accessor passes the stored address and this object to the matching AlignerWrapperModuleJNI
 * function. swigCPtr is the native address, and swigCMemOwn records whether this wrapper must free
 * it; delete, finalize and swigRelease all check that flag. Instances come from the no-argument
 * constructor, which allocates and owns a new native result, or from AlignerWrapper calls, which
 * wrap the pointers they return with ownership.
 */
package com.lansaren.infrastructure.cppinterface;

public class AlignResultWrapper {
  /**
   * Native address of the result; it is set to 0 by delete, so any accessor called afterwards
   * passes 0 to native code.
   */
  private transient long swigCPtr;
  /**
   * Cleared before the native delete runs, so a second delete or a later finalize does not free
   * the object again.
   */
  public transient boolean swigCMemOwn;

  public AlignResultWrapper(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Null maps to address 0, so native functions receive a null pointer rather than Java throwing.
   */
  public static long getCPtr(AlignResultWrapper obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Throws unless this wrapper owns the pointer, then clears ownership before calling delete, so
   * delete only zeroes swigCPtr and the native object survives for the caller; null yields 0.
   */
  public static long swigRelease(AlignResultWrapper obj) {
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
   * Synchronized so that an explicit delete racing with finalize cannot both see ownership and
   * free twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AlignerWrapperModuleJNI.delete_AlignResultWrapper(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setWorkflag(String value) {
    AlignerWrapperModuleJNI.AlignResultWrapper_workflag_set(swigCPtr, this, value);
  }

  public String getWorkflag() {
    return AlignerWrapperModuleJNI.AlignResultWrapper_workflag_get(swigCPtr, this);
  }

  public void setNearestScanId(String value) {
    AlignerWrapperModuleJNI.AlignResultWrapper_nearestScanId_set(swigCPtr, this, value);
  }

  public String getNearestScanId() {
    return AlignerWrapperModuleJNI.AlignResultWrapper_nearestScanId_get(swigCPtr, this);
  }

  public void setIsSuccess(boolean value) {
    AlignerWrapperModuleJNI.AlignResultWrapper_isSuccess_set(swigCPtr, this, value);
  }

  public boolean getIsSuccess() {
    return AlignerWrapperModuleJNI.AlignResultWrapper_isSuccess_get(swigCPtr, this);
  }

  public void setMatrix(float[] value) {
    AlignerWrapperModuleJNI.AlignResultWrapper_matrix_set(swigCPtr, this, value);
  }

  public float[] getMatrix() {
    return AlignerWrapperModuleJNI.AlignResultWrapper_matrix_get(swigCPtr, this);
  }

  public void setDepthFusionOutputScans(StdVectorDepthFusionOutputScan value) {
    AlignerWrapperModuleJNI.AlignResultWrapper_depthFusionOutputScans_set(swigCPtr, this, StdVectorDepthFusionOutputScan.getCPtr(value), value);
  }

  /**
   * Wraps the vector without ownership, so deleting or collecting the returned object leaves the
   * native storage alone; a 0 pointer yields null.
   */
  public StdVectorDepthFusionOutputScan getDepthFusionOutputScans() {
    long cPtr = AlignerWrapperModuleJNI.AlignResultWrapper_depthFusionOutputScans_get(swigCPtr, this);
    return (cPtr == 0) ? null : new StdVectorDepthFusionOutputScan(cPtr, false);
  }

  public void setBestPairScanId(String value) {
    AlignerWrapperModuleJNI.AlignResultWrapper_bestPairScanId_set(swigCPtr, this, value);
  }

  public String getBestPairScanId() {
    return AlignerWrapperModuleJNI.AlignResultWrapper_bestPairScanId_get(swigCPtr, this);
  }

  public void setFailReason(String value) {
    AlignerWrapperModuleJNI.AlignResultWrapper_failReason_set(swigCPtr, this, value);
  }

  public String getFailReason() {
    return AlignerWrapperModuleJNI.AlignResultWrapper_failReason_get(swigCPtr, this);
  }

  public AlignResultWrapper() {
    this(AlignerWrapperModuleJNI.new_AlignResultWrapper(), true);
  }

}
