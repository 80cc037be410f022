/*
 * Wraps a native camera pose made of a float matrix and a scan id, both read and written through
 * JNI calls on the stored address. swigCMemOwn decides whether delete or finalize frees the native
 * object, and swigRelease hands that duty to the caller.
 */
package com.lansaren.infrastructure.cppinterface;

public class CameraPose {
  private transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public CameraPose(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(CameraPose obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Throws if not owned; otherwise it returns the address and leaves this wrapper zeroed without
   * freeing it.
   */
  public static long swigRelease(CameraPose obj) {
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
   * The pointer is zeroed whether or not it was owned, so later accessors pass 0.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AlignerWrapperModuleJNI.delete_CameraPose(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setMatrix(float[] value) {
    AlignerWrapperModuleJNI.CameraPose_matrix_set(swigCPtr, this, value);
  }

  public float[] getMatrix() {
    return AlignerWrapperModuleJNI.CameraPose_matrix_get(swigCPtr, this);
  }

  public void setScanid(String value) {
    AlignerWrapperModuleJNI.CameraPose_scanid_set(swigCPtr, this, value);
  }

  public String getScanid() {
    return AlignerWrapperModuleJNI.CameraPose_scanid_get(swigCPtr, this);
  }

  /**
   * Allocates a new native pose and owns it.
   */
  public CameraPose() {
    this(AlignerWrapperModuleJNI.new_CameraPose(), true);
  }

}
