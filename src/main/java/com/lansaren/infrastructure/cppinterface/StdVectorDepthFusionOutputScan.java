/*
 * Exposes a native vector of DepthFusionOutputScan objects through java.util.List. AbstractList
 * supplies iteration, equals and hashCode on top of size and get, which here call into
 * AlignerWrapperModuleJNI. The native vector lives outside the Java heap. It is released by
 * delete, called either directly or from finalize, and only when this object owns it, while
 * swigRelease transfers ownership out without freeing.
 */
package com.lansaren.infrastructure.cppinterface;

import java.util.AbstractList;
import java.util.RandomAccess;

public class StdVectorDepthFusionOutputScan extends AbstractList<DepthFusionOutputScan> implements RandomAccess {
  /**
   * Marked transient, so Java serialization never carries the native address, which has meaning
   * only inside this process.
   */
  private transient long swigCPtr;
  public transient boolean swigCMemOwn;
  
  public StdVectorDepthFusionOutputScan(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(StdVectorDepthFusionOutputScan obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  public static long swigRelease(StdVectorDepthFusionOutputScan obj) {
    long ptr = 0;
    // Returns 0 for null; otherwise the caller receives the address, and this object is left
    // detached with swigCPtr at 0.
    if (obj != null) {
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
    if (swigCPtr != 0) {
      // The flag is cleared before the native delete, so even if control reaches this point again
      // before swigCPtr is zeroed, the vector is not freed twice.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AlignerWrapperModuleJNI.delete_StdVectorDepthFusionOutputScan(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  private void doAdd(DepthFusionOutputScan x) {
    // The element's address comes from getCPtr, so a null element is sent as address 0 together
    // with a null reference.
    AlignerWrapperModuleJNI.StdVectorDepthFusionOutputScan_doAdd__SWIG_0(swigCPtr, this, DepthFusionOutputScan.getCPtr(x), x);
  }
  
  private int doCapacity() {
    return AlignerWrapperModuleJNI.StdVectorDepthFusionOutputScan_doCapacity(swigCPtr, this);
  }
  
  public void clear() {
    AlignerWrapperModuleJNI.StdVectorDepthFusionOutputScan_clear(swigCPtr, this);
  }
  
  private DepthFusionOutputScan doGet(int index) {
    // A borrowed wrapper that frees nothing; its address is whatever the native doGet returns.
    return new DepthFusionOutputScan(AlignerWrapperModuleJNI.StdVectorDepthFusionOutputScan_doGet(swigCPtr, this, index), false);
  }
  
  public boolean isEmpty() {
    return AlignerWrapperModuleJNI.StdVectorDepthFusionOutputScan_isEmpty(swigCPtr, this);
  }
  
  private DepthFusionOutputScan doRemove(int index) {
    // Unlike get, remove returns an owning wrapper, so the caller's object frees its native memory
    // when it is deleted or finalized.
    return new DepthFusionOutputScan(AlignerWrapperModuleJNI.StdVectorDepthFusionOutputScan_doRemove(swigCPtr, this, index), true);
  }
  
  public void removeRange(int fromIndex, int toIndex) {
    // add, remove and removeRange bump modCount, which lets AbstractList's iterators and subList
    // views throw ConcurrentModificationException after such changes.
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }
  
  private void doRemoveRange(int fromIndex, int toIndex) {
    AlignerWrapperModuleJNI.StdVectorDepthFusionOutputScan_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }
  
  public void reserve(int n) {
    doReserve(n);
  }
  
  private void doReserve(int n) {
    AlignerWrapperModuleJNI.StdVectorDepthFusionOutputScan_doReserve(swigCPtr, this, n);
  }
  
  private DepthFusionOutputScan doSet(int index, DepthFusionOutputScan e) {
    return new DepthFusionOutputScan(AlignerWrapperModuleJNI.StdVectorDepthFusionOutputScan_doSet(swigCPtr, this, index, DepthFusionOutputScan.getCPtr(e), e), true);
  }
  
  public int capacity() {
    return doCapacity();
  }
  
  public int size() {
    return doSize();
  }
  
  private int doSize() {
    return AlignerWrapperModuleJNI.StdVectorDepthFusionOutputScan_doSize(swigCPtr, this);
  }
  
  public DepthFusionOutputScan get(int index) {
    return doGet(index);
  }
  
  public DepthFusionOutputScan remove(int index) {
    modCount++;
    return doRemove(index);
  }
  
  public DepthFusionOutputScan set(int index, DepthFusionOutputScan e) {
    return doSet(index, e);
  }
  
  public boolean add(DepthFusionOutputScan e) {
    modCount++;
    doAdd(e);
    return true;
  }
  
  private void doAdd(int index, DepthFusionOutputScan e) {
    AlignerWrapperModuleJNI.StdVectorDepthFusionOutputScan_doAdd__SWIG_1(swigCPtr, this, index, DepthFusionOutputScan.getCPtr(e), e);
  }
  
  public void add(int index, DepthFusionOutputScan e) {
    modCount++;
    doAdd(index, e);
  }
  
  public StdVectorDepthFusionOutputScan() {
    this(AlignerWrapperModuleJNI.new_StdVectorDepthFusionOutputScan__SWIG_0(), true);
  }
  
  public StdVectorDepthFusionOutputScan(StdVectorDepthFusionOutputScan other) {
    // Copy constructor: other's address goes to the native side, and the new vector is owned here
    // whatever other's ownership flag says.
    this(AlignerWrapperModuleJNI.new_StdVectorDepthFusionOutputScan__SWIG_1(StdVectorDepthFusionOutputScan.getCPtr(other), other), true);
  }
  
  public StdVectorDepthFusionOutputScan(int n, DepthFusionOutputScan val) {
    // Fill constructor: hands n and val's address to the native constructor and owns the vector it
    // returns.
    this(AlignerWrapperModuleJNI.new_StdVectorDepthFusionOutputScan__SWIG_2(n, DepthFusionOutputScan.getCPtr(val), val), true);
  }
  
  public StdVectorDepthFusionOutputScan(Iterable<DepthFusionOutputScan> iterable) {
    this();
    for (DepthFusionOutputScan val : iterable)
      add(val);
  }
  
  public StdVectorDepthFusionOutputScan(DepthFusionOutputScan[] initializationList) {
    // Reserving before the loop lets the native side set aside room for every element before the
    // first add.
    this();
    reserve(initializationList.length);
    for (DepthFusionOutputScan val : initializationList)
      add(val);
  }
  
}
