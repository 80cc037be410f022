/*
 * Exposes a native vector of DoubleVector elements as a random-access java.util list, and each of
 * its operations calls a static method on RsDeviceControllerModuleJNI with the stored native
 * address. Structural changes bump the inherited modCount before a private do* helper makes the
 * native call, so AbstractList iterators detect edits made during iteration. Native memory is
 * released by delete, which can be reached directly, through swigRelease or from finalize.
 */
package com.lansaren.rsdevicecontroller;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.RandomAccess;

public class DoubleVectorVector extends AbstractList<DoubleVector> implements RandomAccess {
  /**
   * Native address of the vector; delete sets it to 0.
   */
  private transient long swigCPtr;
  /**
   * Decides whether delete frees the native vector or only forgets its address.
   */
  public transient boolean swigCMemOwn;

  public DoubleVectorVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DoubleVectorVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Clears ownership before calling delete, so delete zeroes the address without freeing it and
   * the caller receives the address to manage. A null argument yields 0, and a non-owning wrapper
   * throws.
   */
  public static long swigRelease(DoubleVectorVector obj) {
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
   * The zero check and the synchronized lock let user code and the finalizer both call this while
   * the native vector is freed at most once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RsDeviceControllerModuleJNI.delete_DoubleVectorVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
public boolean isEmpty() {
    return RsDeviceControllerModuleJNI.DoubleVectorVector_isEmpty(swigCPtr, this);
  }

  @Override
public int size() {
    return doSize();
  }

  public DoubleVectorVector() {
    this(RsDeviceControllerModuleJNI.new_DoubleVectorVector__SWIG_0(), true);
  }

  public DoubleVectorVector(DoubleVectorVector other) {
    this(RsDeviceControllerModuleJNI.new_DoubleVectorVector__SWIG_1(DoubleVectorVector.getCPtr(other), other), true);
  }

  public int capacity() {
    return doCapacity();
  }

  public void reserve(int n) {
    doReserve(n);
  }

  public DoubleVectorVector(int count, DoubleVector value) {
    this(RsDeviceControllerModuleJNI.new_DoubleVectorVector__SWIG_2(count, DoubleVector.getCPtr(value), value), true);
  }

  @Override
public void clear() {
    RsDeviceControllerModuleJNI.DoubleVectorVector_clear(swigCPtr, this);
  }

  @Override
public void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public DoubleVectorVector(Iterable<DoubleVector> list) {
    this();
    Iterator<DoubleVector> it = list.iterator();
    while (it.hasNext()) {
      add(it.next());
    }
  }

  public DoubleVectorVector(DoubleVector[] a) {
    this();
    // Reserving first lets the native vector size its storage once; a three-element array gives
    // reserve(3) and then three add calls.
    reserve(a.length);
    for (DoubleVector e : a) {
      add(e);
    }
  }

  private void doAdd(DoubleVector x) {
    RsDeviceControllerModuleJNI.DoubleVectorVector_doAdd__SWIG_0(swigCPtr, this, DoubleVector.getCPtr(x), x);
  }

  @Override
public boolean add(DoubleVector x) {
    modCount++;
    doAdd(x);
    return true;
  }

  @Override
public void add(int index, DoubleVector x) {
    modCount++;
    doAdd(index, x);
  }

  @Override
public DoubleVector get(int index) {
    return doGet(index);
  }

  @Override
public DoubleVector remove(int index) {
    modCount++;
    return doRemove(index);
  }

  @Override
public DoubleVector set(int index, DoubleVector x) {
    return doSet(index, x);
  }

  private int doSize() {
    return RsDeviceControllerModuleJNI.DoubleVectorVector_doSize(swigCPtr, this);
  }

  private int doCapacity() {
    return RsDeviceControllerModuleJNI.DoubleVectorVector_doCapacity(swigCPtr, this);
  }

  private void doReserve(int n) {
    RsDeviceControllerModuleJNI.DoubleVectorVector_doReserve(swigCPtr, this, n);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    RsDeviceControllerModuleJNI.DoubleVectorVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

  private void doAdd(int index, DoubleVector x) {
    RsDeviceControllerModuleJNI.DoubleVectorVector_doAdd__SWIG_1(swigCPtr, this, index, DoubleVector.getCPtr(x), x);
  }

  /**
   * The removed element is returned in an owning wrapper, so its delete or finalize frees it.
   */
  private DoubleVector doRemove(int index) {
    return new DoubleVector(RsDeviceControllerModuleJNI.DoubleVectorVector_doRemove(swigCPtr, this, index), true);
  }

  /**
   * The wrapper does not own the element, so deleting it leaves the element stored in this vector
   * untouched.
   */
  private DoubleVector doGet(int index) {
    return new DoubleVector(RsDeviceControllerModuleJNI.DoubleVectorVector_doGet(swigCPtr, this, index), false);
  }

  private DoubleVector doSet(int index, DoubleVector val) {
    return new DoubleVector(RsDeviceControllerModuleJNI.DoubleVectorVector_doSet(swigCPtr, this, index, DoubleVector.getCPtr(val), val), true);
  }

}
