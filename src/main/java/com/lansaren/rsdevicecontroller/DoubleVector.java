/*
 * Presents a sequence of doubles held behind a long handle as a List<Double>, so it works with
 * collection code while storage and every operation go through RsDeviceControllerModuleJNI. Public
 * list methods box and unbox values, bump modCount on structural changes, and delegate to private
 * do methods that make the JNI calls. Handle ownership follows the usual rules: constructors that
 * create storage own it, and delete frees it once.
 */
package com.lansaren.rsdevicecontroller;

import java.util.AbstractList;
import java.util.RandomAccess;

public class DoubleVector extends AbstractList<Double> implements RandomAccess {
  private transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public DoubleVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DoubleVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static long swigRelease(DoubleVector obj) {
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
  public void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RsDeviceControllerModuleJNI.delete_DoubleVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Asks for capacity for the whole array before appending, then adds each element in order. A
   * null array throws NullPointerException.
   */
  public DoubleVector(double[] initialElements) {
    this();
    reserve(initialElements.length);

    for (double element : initialElements) {
      add(element);
    }
  }

  /**
   * The size is not known in advance, so elements are appended one by one without reserving. A
   * null element fails when it is unboxed.
   */
  public DoubleVector(Iterable<Double> initialElements) {
    this();
    for (Double element : initialElements) {
      add(element);
    }
  }

  public Double get(int index) {
    return doGet(index);
  }

  /**
   * Replacing an element is not a structural change, so modCount is left alone. A null e throws
   * NullPointerException when it is unboxed.
   */
  public Double set(int index, Double e) {
    return doSet(index, e);
  }

  /**
   * Incrementing modCount lets iterators inherited from AbstractList fail fast with
   * ConcurrentModificationException if the list changes during iteration.
   */
  public boolean add(Double e) {
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, Double e) {
    modCount++;
    doAdd(index, e);
  }

  public Double remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * Widens AbstractList's protected removeRange to public and passes both bounds to the JNI side
   * unchanged.
   */
  public void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public int size() {
    return doSize();
  }

  public DoubleVector() {
    this(RsDeviceControllerModuleJNI.new_DoubleVector__SWIG_0(), true);
  }

  /**
   * Builds new owned storage from other's handle. A null other passes a zero handle through
   * getCPtr.
   */
  public DoubleVector(DoubleVector other) {
    this(RsDeviceControllerModuleJNI.new_DoubleVector__SWIG_1(DoubleVector.getCPtr(other), other), true);
  }

  public int capacity() {
    return doCapacity();
  }

  public void reserve(int n) {
    doReserve(n);
  }

  /**
   * Passes count and value straight to the JNI side and owns the storage that results.
   */
  public DoubleVector(int count, double value) {
    this(RsDeviceControllerModuleJNI.new_DoubleVector__SWIG_2(count, value), true);
  }

  public boolean isEmpty() {
    return RsDeviceControllerModuleJNI.DoubleVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    RsDeviceControllerModuleJNI.DoubleVector_clear(swigCPtr, this);
  }

  private void doAdd(double x) {
    RsDeviceControllerModuleJNI.DoubleVector_doAdd__SWIG_0(swigCPtr, this, x);
  }

  private void doAdd(int index, double x) {
    RsDeviceControllerModuleJNI.DoubleVector_doAdd__SWIG_1(swigCPtr, this, index, x);
  }

  private double doRemove(int index) {
    return RsDeviceControllerModuleJNI.DoubleVector_doRemove(swigCPtr, this, index);
  }

  private double doGet(int index) {
    return RsDeviceControllerModuleJNI.DoubleVector_doGet(swigCPtr, this, index);
  }

  private double doSet(int index, double val) {
    return RsDeviceControllerModuleJNI.DoubleVector_doSet(swigCPtr, this, index, val);
  }

  private int doSize() {
    return RsDeviceControllerModuleJNI.DoubleVector_doSize(swigCPtr, this);
  }

  private int doCapacity() {
    return RsDeviceControllerModuleJNI.DoubleVector_doCapacity(swigCPtr, this);
  }

  private void doReserve(int n) {
    RsDeviceControllerModuleJNI.DoubleVector_doReserve(swigCPtr, this, n);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    RsDeviceControllerModuleJNI.DoubleVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
