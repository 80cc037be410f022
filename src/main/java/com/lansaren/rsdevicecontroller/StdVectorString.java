/*
 * Presents a native string vector as a java.util List. AbstractList builds iteration, search and
 * sublists on get, set, add, remove and size, and each of these goes through a private do-method
 * into RsDeviceControllerModuleJNI. The add, remove and removeRange methods bump modCount, so
 * AbstractList iterators fail fast when the list changes under them. Ownership and delete follow
 * the same address-and-flag pattern as the other wrappers.
 */
package com.lansaren.rsdevicecontroller;

import java.util.AbstractList;
import java.util.RandomAccess;

public class StdVectorString extends AbstractList<String> implements RandomAccess {
  private transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public StdVectorString(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(StdVectorString obj) {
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
        RsDeviceControllerModuleJNI.delete_StdVectorString(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Reserves the full length before adding, so a three-element array costs one reserve(3) and then
   * three adds; a null array throws when .length is read.
   */
  public StdVectorString(String[] initialElements) {
    this();
    reserve(initialElements.length);

    for (String element : initialElements) {
      add(element);
    }
  }

  /**
   * An Iterable has no known size, so elements are added one at a time without a reserve.
   */
  public StdVectorString(Iterable<String> initialElements) {
    this();
    for (String element : initialElements) {
      add(element);
    }
  }

  public String get(int index) {
    return doGet(index);
  }

  /**
   * Replacing an element is not a structural change, so modCount stays as it is.
   */
  public String set(int index, String e) {
    return doSet(index, e);
  }

  public boolean add(String e) {
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, String e) {
    modCount++;
    doAdd(index, e);
  }

  public String remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * Made public here, widening AbstractList's protected method; clear on a subList reaches it.
   */
  public void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public int size() {
    return doSize();
  }

  public StdVectorString() {
    this(RsDeviceControllerModuleJNI.new_StdVectorString__SWIG_0(), true);
  }

  public StdVectorString(StdVectorString other) {
    this(RsDeviceControllerModuleJNI.new_StdVectorString__SWIG_1(StdVectorString.getCPtr(other), other), true);
  }

  public int capacity() {
    return doCapacity();
  }

  public void reserve(int n) {
    doReserve(n);
  }

  public boolean isEmpty() {
    return RsDeviceControllerModuleJNI.StdVectorString_isEmpty(swigCPtr, this);
  }

  /**
   * Builds a new owned native vector holding count copies of value.
   */
  public StdVectorString(int count, String value) {
    this(RsDeviceControllerModuleJNI.new_StdVectorString__SWIG_2(count, value), true);
  }

  public void clear() {
    RsDeviceControllerModuleJNI.StdVectorString_clear(swigCPtr, this);
  }

  /**
   * Same contract as in RsdbLog: it throws unless the wrapper owns its object, then returns the
   * address and detaches the wrapper.
   */
  public static long swigRelease(StdVectorString obj) {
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

  private int doSize() {
    return RsDeviceControllerModuleJNI.StdVectorString_doSize(swigCPtr, this);
  }

  private void doAdd(String e) {
    RsDeviceControllerModuleJNI.StdVectorString_doAdd__SWIG_0(swigCPtr, this, e);
  }

  private void doAdd(int index, String e) {
    RsDeviceControllerModuleJNI.StdVectorString_doAdd__SWIG_1(swigCPtr, this, index, e);
  }

  private String doRemove(int index) {
    return RsDeviceControllerModuleJNI.StdVectorString_doRemove(swigCPtr, this, index);
  }

  private String doGet(int index) {
    return RsDeviceControllerModuleJNI.StdVectorString_doGet(swigCPtr, this, index);
  }

  private String doSet(int index, String e) {
    return RsDeviceControllerModuleJNI.StdVectorString_doSet(swigCPtr, this, index, e);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    RsDeviceControllerModuleJNI.StdVectorString_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

  private int doCapacity() {
    return RsDeviceControllerModuleJNI.StdVectorString_doCapacity(swigCPtr, this);
  }

  private void doReserve(int n) {
    RsDeviceControllerModuleJNI.StdVectorString_doReserve(swigCPtr, this, n);
  }

}
