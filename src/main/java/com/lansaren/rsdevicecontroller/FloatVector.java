/*
 * Presents a native vector of float values as a java.util list of Float, converting between boxed
 * and primitive values at the boundary and forwarding each operation to
 * RsDeviceControllerModuleJNI with the stored native address. Structural changes increment
 * modCount before the private do* helper runs, so AbstractList iterators can fail fast. Elements
 * cross as plain floats, so no per-element wrappers or ownership flags are involved.
 */
package com.lansaren.rsdevicecontroller;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.RandomAccess;

public class FloatVector extends AbstractList<Float> implements RandomAccess {
  private transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public FloatVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(FloatVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Refuses non-owned vectors. It clears ownership before delete so the address is zeroed but not
   * freed, and returns that address to the caller.
   */
  public static long swigRelease(FloatVector obj) {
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
   * Idempotent: the address is zeroed after the first call, and the method is synchronized so the
   * finalizer and user code cannot both free it.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RsDeviceControllerModuleJNI.delete_FloatVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
public boolean isEmpty() {
    return RsDeviceControllerModuleJNI.FloatVector_isEmpty(swigCPtr, this);
  }

  @Override
public int size() {
    return doSize();
  }

  public FloatVector() {
    this(RsDeviceControllerModuleJNI.new_FloatVector__SWIG_0(), true);
  }

  public FloatVector(FloatVector other) {
    this(RsDeviceControllerModuleJNI.new_FloatVector__SWIG_1(FloatVector.getCPtr(other), other), true);
  }

  public int capacity() {
    return doCapacity();
  }

  public void reserve(int n) {
    doReserve(n);
  }

  public FloatVector(int count, float value) {
    this(RsDeviceControllerModuleJNI.new_FloatVector__SWIG_2(count, value), true);
  }

  @Override
public void clear() {
    RsDeviceControllerModuleJNI.FloatVector_clear(swigCPtr, this);
  }

  @Override
public void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public FloatVector(Iterable<Float> list) {
    this();
    Iterator<Float> it = list.iterator();
    while (it.hasNext()) {
      // Each element is unboxed, so a null entry throws NullPointerException after the earlier
      // elements have already been appended.
      add(Float.valueOf(it.next().floatValue()));
    }
  }

  public FloatVector(float[] a) {
    this();
    // Sizes the native storage once before appending; an array of length 4 leads to reserve(4) and
    // four add calls.
    reserve(a.length);
    for (float e : a) {
      add(Float.valueOf(e));
    }
  }

  private void doAdd(float x) {
    RsDeviceControllerModuleJNI.FloatVector_doAdd__SWIG_0(swigCPtr, this, x);
  }

/**
 * Auto-unboxing x for doAdd throws NullPointerException when x is null, after modCount has already
 * been incremented.
 */
@Override
public boolean add(Float x) {
    modCount++;
    doAdd(x);
    return true;
  }

  @Override
public void add(int index, Float x) {
    modCount++;
    doAdd(index, x);
  }

  @Override
public Float get(int index) {
    return doGet(index);
  }

  @Override
public Float remove(int index) {
    modCount++;
    return doRemove(index);
  }

  @Override
public Float set(int index, Float x) {
    return doSet(index, x);
  }

  private int doSize() {
    return RsDeviceControllerModuleJNI.FloatVector_doSize(swigCPtr, this);
  }

  private int doCapacity() {
    return RsDeviceControllerModuleJNI.FloatVector_doCapacity(swigCPtr, this);
  }

  private void doReserve(int n) {
    RsDeviceControllerModuleJNI.FloatVector_doReserve(swigCPtr, this, n);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    RsDeviceControllerModuleJNI.FloatVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

  private void doAdd(int index, float x) {
    RsDeviceControllerModuleJNI.FloatVector_doAdd__SWIG_1(swigCPtr, this, index, x);
  }

  /**
   * Returns the removed value as a primitive, which remove then boxes into a Float.
   */
  private float doRemove(int index) {
    return RsDeviceControllerModuleJNI.FloatVector_doRemove(swigCPtr, this, index);
  }

  private float doGet(int index) {
    return RsDeviceControllerModuleJNI.FloatVector_doGet(swigCPtr, this, index);
  }

  private float doSet(int index, float val) {
    return RsDeviceControllerModuleJNI.FloatVector_doSet(swigCPtr, this, index, val);
  }

}
