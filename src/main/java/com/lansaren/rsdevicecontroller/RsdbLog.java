/*
 * Wraps a native log object. Its static setCallback installs an RsdbLogCallback through a native
 * call that needs no instance, and swigRelease hands an owned instance's native address over to
 * the caller.
 */
package com.lansaren.rsdevicecontroller;

public class RsdbLog {
  public transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public RsdbLog(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(RsdbLog obj) {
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
        RsDeviceControllerModuleJNI.delete_RsdbLog(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static void setCallback(RsdbLogCallback callback) {
    RsDeviceControllerModuleJNI.RsdbLog_setCallback(RsdbLogCallback.getCPtr(callback), callback);
  }

  public RsdbLog() {
    this(RsDeviceControllerModuleJNI.new_RsdbLog(), true);
  }

  /**
   * Throws if the wrapper does not own its object; otherwise it returns the address and detaches
   * the wrapper, leaving the freeing to whoever receives it, and null gives 0.
   */
  public static long swigRelease(RsdbLog obj) {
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

}
