/*
 * Presents a native float vector as a java.util List of Float. AbstractList builds iteration,
 * indexOf and similar methods on top of get, set, add, remove, removeRange and size. Each of those
 * forwards to a private do-method that calls the matching AlignerWrapperModuleJNI function with
 * the held address. add, remove and removeRange increment modCount, so iterators obtained from
 * AbstractList fail fast after structural changes made through them. isEmpty and clear call native
 * code directly.
 */
package com.lansaren.infrastructure.cppinterface;

import java.util.AbstractList;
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

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AlignerWrapperModuleJNI.delete_FloatVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Reserves room for the whole array, then appends elements in array order; a null array throws
   * NullPointerException at the length read.
   */
  public FloatVector(float[] initialElements) {
    this();
    reserve(initialElements.length);

    for (float element : initialElements) {
      add(element);
    }
  }

  /**
   * Each element is unboxed, so a null element throws NullPointerException after the earlier
   * elements have already been appended.
   */
  public FloatVector(Iterable<Float> initialElements) {
    this();
    for (float element : initialElements) {
      add(element);
    }
  }

  @Override
  public Float get(int index) {
    return doGet(index);
  }

  /**
   * Returns the previous value from native code; a null e throws when unboxed for doSet. modCount
   * is not changed because the size stays the same.
   */
  @Override
  public Float set(int index, Float e) {
    return doSet(index, e);
  }

  /**
   * Appends at the end and always returns true, as List.add requires.
   */
  @Override
  public boolean add(Float e) {
    modCount++;
    doAdd(e);
    return true;
  }

  @Override
  public void add(int index, Float e) {
    modCount++;
    doAdd(index, e);
  }

  @Override
  public Float remove(int index) {
    modCount++;
    return doRemove(index);
  }

  @Override
  public void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  @Override
  public int size() {
    return doSize();
  }

  public FloatVector() {
    this(AlignerWrapperModuleJNI.new_FloatVector__SWIG_0(), true);
  }

  /**
   * Passes other's address, 0 for null, to a native constructor and owns the resulting vector.
   */
  public FloatVector(FloatVector other) {
    this(AlignerWrapperModuleJNI.new_FloatVector__SWIG_1(FloatVector.getCPtr(other), other), true);
  }

  public int capacity() {
    return doCapacity();
  }

  public void reserve(int n) {
    doReserve(n);
  }

  @Override
  public boolean isEmpty() {
    return AlignerWrapperModuleJNI.FloatVector_isEmpty(swigCPtr, this);
  }

  @Override
  public void clear() {
    AlignerWrapperModuleJNI.FloatVector_clear(swigCPtr, this);
  }

  public FloatVector(int n, float value) {
    this(AlignerWrapperModuleJNI.new_FloatVector__SWIG_2(n, value), true);
  }

  /**
   * The private helpers take and return primitive float, so boxing happens only in the public List
   * methods above.
   */
  private int doSize() {
    return AlignerWrapperModuleJNI.FloatVector_doSize(swigCPtr, this);
  }

  private void doAdd(float e) {
    AlignerWrapperModuleJNI.FloatVector_doAdd__SWIG_0(swigCPtr, this, e);
  }

  private void doAdd(int index, float e) {
    AlignerWrapperModuleJNI.FloatVector_doAdd__SWIG_1(swigCPtr, this, index, e);
  }

  private float doRemove(int index) {
    return AlignerWrapperModuleJNI.FloatVector_doRemove(swigCPtr, this, index);
  }

  private float doGet(int index) {
    return AlignerWrapperModuleJNI.FloatVector_doGet(swigCPtr, this, index);
  }

  private float doSet(int index, float e) {
    return AlignerWrapperModuleJNI.FloatVector_doSet(swigCPtr, this, index, e);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    AlignerWrapperModuleJNI.FloatVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

  private int doCapacity() {
    return AlignerWrapperModuleJNI.FloatVector_doCapacity(swigCPtr, this);
  }

  private void doReserve(int n) {
    AlignerWrapperModuleJNI.FloatVector_doReserve(swigCPtr, this, n);
  }

}
