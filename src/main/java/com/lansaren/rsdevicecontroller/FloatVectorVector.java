/*
 * Maps a native vector of FloatVector elements onto a random-access java.util list, forwarding
 * size, access, insertion and removal to RsDeviceControllerModuleJNI using the stored native
 * address. Inner vectors cross the boundary by address. Each returned FloatVector is a fresh Java
 * wrapper, and its ownership flag depends on the operation. Callers free the native vector with
 * delete, take it over with swigRelease, or leave it to finalize.
 */
package com.lansaren.rsdevicecontroller;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.RandomAccess;

public class FloatVectorVector extends AbstractList<FloatVector> implements RandomAccess {
  /**
   * Zero means no native vector is attached, which makes delete a no-op.
   */
  private transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public FloatVectorVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(FloatVectorVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Ownership transfer: after this call the wrapper holds address 0 and no longer frees anything,
   * and whoever takes the returned address must release it. A non-owning wrapper throws instead.
   */
  public static long swigRelease(FloatVectorVector obj) {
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
   * Clears the ownership flag before the native delete and zeroes the address afterwards, so a
   * second call, from code or from finalize, does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RsDeviceControllerModuleJNI.delete_FloatVectorVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
public boolean isEmpty() {
    return RsDeviceControllerModuleJNI.FloatVectorVector_isEmpty(swigCPtr, this);
  }

  @Override
public int size() {
    return doSize();
  }

  public FloatVectorVector() {
    this(RsDeviceControllerModuleJNI.new_FloatVectorVector__SWIG_0(), true);
  }

  public FloatVectorVector(FloatVectorVector other) {
    this(RsDeviceControllerModuleJNI.new_FloatVectorVector__SWIG_1(FloatVectorVector.getCPtr(other), other), true);
  }

  public int capacity() {
    return doCapacity();
  }

  public void reserve(int n) {
    doReserve(n);
  }

  public FloatVectorVector(int count, FloatVector value) {
    this(RsDeviceControllerModuleJNI.new_FloatVectorVector__SWIG_2(count, FloatVector.getCPtr(value), value), true);
  }

  @Override
public void clear() {
    RsDeviceControllerModuleJNI.FloatVectorVector_clear(swigCPtr, this);
  }

  @Override
public void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  /**
   * Builds an empty native vector first, then appends each iterated element in order through add.
   */
  public FloatVectorVector(Iterable<FloatVector> list) {
    this();
    Iterator<FloatVector> it = list.iterator();
    while (it.hasNext()) {
      add(it.next());
    }
  }

  public FloatVectorVector(FloatVector[] a) {
    this();
    reserve(a.length);
    for (FloatVector e : a) {
      add(e);
    }
  }

  /**
   * Passes the element's native address; getCPtr turns a null element into address 0.
   */
  private void doAdd(FloatVector x) {
    RsDeviceControllerModuleJNI.FloatVectorVector_doAdd__SWIG_0(swigCPtr, this, FloatVector.getCPtr(x), x);
  }

  @Override
public boolean add(FloatVector x) {
    modCount++;
    doAdd(x);
    return true;
  }

  @Override
public void add(int index, FloatVector x) {
    modCount++;
    doAdd(index, x);
  }

  @Override
public FloatVector get(int index) {
    return doGet(index);
  }

  @Override
public FloatVector remove(int index) {
    modCount++;
    return doRemove(index);
  }

  @Override
public FloatVector set(int index, FloatVector x) {
    return doSet(index, x);
  }

  private int doSize() {
    return RsDeviceControllerModuleJNI.FloatVectorVector_doSize(swigCPtr, this);
  }

  private int doCapacity() {
    return RsDeviceControllerModuleJNI.FloatVectorVector_doCapacity(swigCPtr, this);
  }

  private void doReserve(int n) {
    RsDeviceControllerModuleJNI.FloatVectorVector_doReserve(swigCPtr, this, n);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    RsDeviceControllerModuleJNI.FloatVectorVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

  private void doAdd(int index, FloatVector x) {
    RsDeviceControllerModuleJNI.FloatVectorVector_doAdd__SWIG_1(swigCPtr, this, index, FloatVector.getCPtr(x), x);
  }

  /**
   * Owning wrapper: the removed inner vector is freed when this wrapper is deleted or finalized.
   */
  private FloatVector doRemove(int index) {
    return new FloatVector(RsDeviceControllerModuleJNI.FloatVectorVector_doRemove(swigCPtr, this, index), true);
  }

  /**
   * Non-owning wrapper over an element still stored in this vector, so its delete only zeroes its
   * own address.
   */
  private FloatVector doGet(int index) {
    return new FloatVector(RsDeviceControllerModuleJNI.FloatVectorVector_doGet(swigCPtr, this, index), false);
  }

  private FloatVector doSet(int index, FloatVector val) {
    return new FloatVector(RsDeviceControllerModuleJNI.FloatVectorVector_doSet(swigCPtr, this, index, FloatVector.getCPtr(val), val), true);
  }

}
