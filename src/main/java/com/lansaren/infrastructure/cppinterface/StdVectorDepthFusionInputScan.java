/*
 * Wraps a native vector of DepthFusionInputScan objects as a Java List, and each operation crosses
 * into AlignerWrapperModuleJNI with the address in swigCPtr. Whether the native vector is freed
 * depends on swigCMemOwn, which is set by whichever constructor ran. Constructors that create a
 * new vector through JNI own it, while the (long, boolean) constructor takes the caller's flag as
 * given. Elements are unwrapped to addresses on the way in and rewrapped on the way out.
 */
package com.lansaren.infrastructure.cppinterface;

import java.util.AbstractList;
import java.util.RandomAccess;

public class StdVectorDepthFusionInputScan extends AbstractList<DepthFusionInputScan> implements RandomAccess {
  private transient long swigCPtr;
  /**
   * Public and mutable, so code outside this class can change it; when it is false, delete only
   * forgets the address and leaves the native vector allocated.
   */
  public transient boolean swigCMemOwn;
  
  public StdVectorDepthFusionInputScan(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(StdVectorDepthFusionInputScan obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  public static long swigRelease(StdVectorDepthFusionInputScan obj) {
    long ptr = 0;
    if (obj != null) {
      // A null argument skips this check and yields 0; a non-owning object throws here because it
      // has nothing to hand over.
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }
  
  public void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    // Checking the address first makes repeat calls harmless, since after the first call swigCPtr
    // is 0 and nothing is freed twice.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AlignerWrapperModuleJNI.delete_StdVectorDepthFusionInputScan(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  private void doAdd(DepthFusionInputScan x) {
    AlignerWrapperModuleJNI.StdVectorDepthFusionInputScan_doAdd__SWIG_0(swigCPtr, this, DepthFusionInputScan.getCPtr(x), x);
  }
  
  private int doCapacity() {
    return AlignerWrapperModuleJNI.StdVectorDepthFusionInputScan_doCapacity(swigCPtr, this);
  }
  
  public void clear() {
    AlignerWrapperModuleJNI.StdVectorDepthFusionInputScan_clear(swigCPtr, this);
  }
  
  private DepthFusionInputScan doGet(int index) {
    // Each call returns a fresh non-owning wrapper, so two gets of the same index give distinct
    // Java objects.
    return new DepthFusionInputScan(AlignerWrapperModuleJNI.StdVectorDepthFusionInputScan_doGet(swigCPtr, this, index), false);
  }
  
  public boolean isEmpty() {
    return AlignerWrapperModuleJNI.StdVectorDepthFusionInputScan_isEmpty(swigCPtr, this);
  }
  
  private DepthFusionInputScan doRemove(int index) {
    // Ownership true: the native object returned by doRemove is freed through the caller's
    // wrapper.
    return new DepthFusionInputScan(AlignerWrapperModuleJNI.StdVectorDepthFusionInputScan_doRemove(swigCPtr, this, index), true);
  }
  
  public void removeRange(int fromIndex, int toIndex) {
    // modCount is counted before the native call, so an iterator notices the change even if that
    // call throws.
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }
  
  private void doRemoveRange(int fromIndex, int toIndex) {
    AlignerWrapperModuleJNI.StdVectorDepthFusionInputScan_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }
  
  public void reserve(int n) {
    doReserve(n);
  }
  
  private void doReserve(int n) {
    AlignerWrapperModuleJNI.StdVectorDepthFusionInputScan_doReserve(swigCPtr, this, n);
  }
  
  private DepthFusionInputScan doSet(int index, DepthFusionInputScan e) {
    return new DepthFusionInputScan(AlignerWrapperModuleJNI.StdVectorDepthFusionInputScan_doSet(swigCPtr, this, index, DepthFusionInputScan.getCPtr(e), e), true);
  }
  
  public int capacity() {
    return doCapacity();
  }
  
  public int size() {
    return doSize();
  }
  
  private int doSize() {
    return AlignerWrapperModuleJNI.StdVectorDepthFusionInputScan_doSize(swigCPtr, this);
  }
  
  public DepthFusionInputScan get(int index) {
    return doGet(index);
  }
  
  public DepthFusionInputScan remove(int index) {
    modCount++;
    return doRemove(index);
  }
  
  public DepthFusionInputScan set(int index, DepthFusionInputScan e) {
    return doSet(index, e);
  }
  
  public boolean add(DepthFusionInputScan e) {
    modCount++;
    doAdd(e);
    return true;
  }
  
  private void doAdd(int index, DepthFusionInputScan e) {
    AlignerWrapperModuleJNI.StdVectorDepthFusionInputScan_doAdd__SWIG_1(swigCPtr, this, index, DepthFusionInputScan.getCPtr(e), e);
  }
  
  public void add(int index, DepthFusionInputScan e) {
    modCount++;
    doAdd(index, e);
  }
  
  public StdVectorDepthFusionInputScan() {
    this(AlignerWrapperModuleJNI.new_StdVectorDepthFusionInputScan__SWIG_0(), true);
  }
  
  public StdVectorDepthFusionInputScan(StdVectorDepthFusionInputScan other) {
    this(AlignerWrapperModuleJNI.new_StdVectorDepthFusionInputScan__SWIG_1(StdVectorDepthFusionInputScan.getCPtr(other), other), true);
  }
  
  public StdVectorDepthFusionInputScan(int n, DepthFusionInputScan val) {
    this(AlignerWrapperModuleJNI.new_StdVectorDepthFusionInputScan__SWIG_2(n, DepthFusionInputScan.getCPtr(val), val), true);
  }
  
  public StdVectorDepthFusionInputScan(Iterable<DepthFusionInputScan> iterable) {
    // Delegating to the no-argument constructor means the vector exists and is owned before any
    // add runs; an empty iterable leaves it empty.
    this();
    for (DepthFusionInputScan val : iterable)
      add(val);
  }
  
  public StdVectorDepthFusionInputScan(DepthFusionInputScan[] initializationList) {
    this();
    // An empty array reserves 0 and adds nothing; a null array throws NullPointerException here,
    // after the native vector was already created.
    reserve(initializationList.length);
    for (DepthFusionInputScan val : initializationList)
      add(val);
  }
  
}
