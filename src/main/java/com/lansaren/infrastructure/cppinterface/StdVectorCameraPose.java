/*
 * Presents a native vector of CameraPose objects as a Java List, and every list operation goes
 * through AlignerWrapperModuleJNI using the native address held in swigCPtr. Ownership is tracked
 * by swigCMemOwn: the no-argument, copy and fill constructors set it true, delete frees the native
 * vector only when it is true, and swigRelease hands the address to a caller instead. add, remove
 * and removeRange bump modCount so AbstractList iterators can detect those changes. Elements are
 * passed in as addresses and come back wrapped in new CameraPose objects.
 */
package com.lansaren.infrastructure.cppinterface;

import java.util.AbstractList;
import java.util.RandomAccess;

public class StdVectorCameraPose extends AbstractList<CameraPose> implements RandomAccess {
  /**
   * Native address of the vector; it is set to zero by delete or swigRelease, and after that every
   * method passes zero to the native side.
   */
  private transient long swigCPtr;
  public transient boolean swigCMemOwn;
  
  public StdVectorCameraPose(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(StdVectorCameraPose obj) {
    // Null maps to zero, so an absent vector reaches native code as a null address; for example,
    // getCPtr(null) gives 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  public static long swigRelease(StdVectorCameraPose obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      // The flag is cleared before delete runs, so delete only zeroes swigCPtr without freeing,
      // and the returned address stays allocated for its new owner.
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }
  
  public void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AlignerWrapperModuleJNI.delete_StdVectorCameraPose(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  private void doAdd(CameraPose x) {
    // Passing x and this beside their addresses keeps both Java objects reachable for the whole
    // native call, so their finalizers cannot free the native memory mid-call.
    AlignerWrapperModuleJNI.StdVectorCameraPose_doAdd__SWIG_0(swigCPtr, this, CameraPose.getCPtr(x), x);
  }
  
  private int doCapacity() {
    return AlignerWrapperModuleJNI.StdVectorCameraPose_doCapacity(swigCPtr, this);
  }
  
  public void clear() {
    AlignerWrapperModuleJNI.StdVectorCameraPose_clear(swigCPtr, this);
  }
  
  private CameraPose doGet(int index) {
    // Ownership false: the new CameraPose never frees the native object it points to, and each
    // call builds a distinct wrapper.
    return new CameraPose(AlignerWrapperModuleJNI.StdVectorCameraPose_doGet(swigCPtr, this, index), false);
  }
  
  public boolean isEmpty() {
    return AlignerWrapperModuleJNI.StdVectorCameraPose_isEmpty(swigCPtr, this);
  }
  
  private CameraPose doRemove(int index) {
    // Ownership true, unlike get: the returned CameraPose frees its native object when deleted or
    // finalized.
    return new CameraPose(AlignerWrapperModuleJNI.StdVectorCameraPose_doRemove(swigCPtr, this, index), true);
  }
  
  public void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }
  
  private void doRemoveRange(int fromIndex, int toIndex) {
    AlignerWrapperModuleJNI.StdVectorCameraPose_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }
  
  public void reserve(int n) {
    doReserve(n);
  }
  
  private void doReserve(int n) {
    AlignerWrapperModuleJNI.StdVectorCameraPose_doReserve(swigCPtr, this, n);
  }
  
  private CameraPose doSet(int index, CameraPose e) {
    return new CameraPose(AlignerWrapperModuleJNI.StdVectorCameraPose_doSet(swigCPtr, this, index, CameraPose.getCPtr(e), e), true);
  }
  
  public int capacity() {
    return doCapacity();
  }
  
  public int size() {
    return doSize();
  }
  
  private int doSize() {
    return AlignerWrapperModuleJNI.StdVectorCameraPose_doSize(swigCPtr, this);
  }
  
  public CameraPose get(int index) {
    return doGet(index);
  }
  
  public CameraPose remove(int index) {
    modCount++;
    return doRemove(index);
  }
  
  public CameraPose set(int index, CameraPose e) {
    return doSet(index, e);
  }
  
  public boolean add(CameraPose e) {
    modCount++;
    doAdd(e);
    return true;
  }
  
  private void doAdd(int index, CameraPose e) {
    AlignerWrapperModuleJNI.StdVectorCameraPose_doAdd__SWIG_1(swigCPtr, this, index, CameraPose.getCPtr(e), e);
  }
  
  public void add(int index, CameraPose e) {
    modCount++;
    doAdd(index, e);
  }
  
  public StdVectorCameraPose() {
    this(AlignerWrapperModuleJNI.new_StdVectorCameraPose__SWIG_0(), true);
  }
  
  public StdVectorCameraPose(StdVectorCameraPose other) {
    this(AlignerWrapperModuleJNI.new_StdVectorCameraPose__SWIG_1(StdVectorCameraPose.getCPtr(other), other), true);
  }
  
  public StdVectorCameraPose(int n, CameraPose val) {
    this(AlignerWrapperModuleJNI.new_StdVectorCameraPose__SWIG_2(n, CameraPose.getCPtr(val), val), true);
  }
  
  public StdVectorCameraPose(Iterable<CameraPose> iterable) {
    this();
    for (CameraPose val : iterable)
      add(val);
  }
  
  public StdVectorCameraPose(CameraPose[] initializationList) {
    this();
    // Reserving the array length first lets the native side set aside room before the first add;
    // for example, three poses give reserve(3) and then three add calls.
    reserve(initializationList.length);
    for (CameraPose val : initializationList)
      add(val);
  }
  
}
