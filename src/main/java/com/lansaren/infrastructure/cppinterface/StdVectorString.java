/*
 * Presents a native vector of strings as a Java List of String, and each operation goes through
 * AlignerWrapperModuleJNI with the native address in swigCPtr. Unlike the object vectors, elements
 * travel as plain Java String values. So get, set and remove hand back String objects, and there
 * is no element wrapper or element ownership. Ownership applies only to the vector itself, through
 * swigCMemOwn, delete and swigRelease.
 */
package com.lansaren.infrastructure.cppinterface;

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
  
  public static long swigRelease(StdVectorString obj) {
    long ptr = 0;
    if (obj != null) {
      // Only an owning object may give its memory away; a borrowed one refuses with this
      // exception.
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
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AlignerWrapperModuleJNI.delete_StdVectorString(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  private void doAdd(String x) {
    // The String is passed directly with no address lookup, so the element holds no reference to
    // any Java object of this list.
    AlignerWrapperModuleJNI.StdVectorString_doAdd__SWIG_0(swigCPtr, this, x);
  }
  
  private int doCapacity() {
    return AlignerWrapperModuleJNI.StdVectorString_doCapacity(swigCPtr, this);
  }
  
  public void clear() {
    AlignerWrapperModuleJNI.StdVectorString_clear(swigCPtr, this);
  }
  
  private String doGet(int index) {
    // The result is a Java String, which is immutable, so later changes to the list do not alter a
    // value already read.
    return AlignerWrapperModuleJNI.StdVectorString_doGet(swigCPtr, this, index);
  }
  
  public boolean isEmpty() {
    return AlignerWrapperModuleJNI.StdVectorString_isEmpty(swigCPtr, this);
  }
  
  private String doRemove(int index) {
    return AlignerWrapperModuleJNI.StdVectorString_doRemove(swigCPtr, this, index);
  }
  
  public void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }
  
  private void doRemoveRange(int fromIndex, int toIndex) {
    AlignerWrapperModuleJNI.StdVectorString_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }
  
  public void reserve(int n) {
    doReserve(n);
  }
  
  private void doReserve(int n) {
    AlignerWrapperModuleJNI.StdVectorString_doReserve(swigCPtr, this, n);
  }
  
  private String doSet(int index, String e) {
    // set does not bump modCount, because replacing an element is not a structural change in
    // AbstractList's terms.
    return AlignerWrapperModuleJNI.StdVectorString_doSet(swigCPtr, this, index, e);
  }
  
  public int capacity() {
    return doCapacity();
  }
  
  public int size() {
    return doSize();
  }
  
  private int doSize() {
    return AlignerWrapperModuleJNI.StdVectorString_doSize(swigCPtr, this);
  }
  
  public String get(int index) {
    return doGet(index);
  }
  
  public String remove(int index) {
    modCount++;
    return doRemove(index);
  }
  
  public String set(int index, String e) {
    return doSet(index, e);
  }
  
  public boolean add(String e) {
    modCount++;
    doAdd(e);
    return true;
  }
  
  private void doAdd(int index, String e) {
    AlignerWrapperModuleJNI.StdVectorString_doAdd__SWIG_1(swigCPtr, this, index, e);
  }
  
  public void add(int index, String e) {
    modCount++;
    doAdd(index, e);
  }
  
  public StdVectorString() {
    this(AlignerWrapperModuleJNI.new_StdVectorString__SWIG_0(), true);
  }
  
  public StdVectorString(StdVectorString other) {
    this(AlignerWrapperModuleJNI.new_StdVectorString__SWIG_1(StdVectorString.getCPtr(other), other), true);
  }
  
  public StdVectorString(int n, String val) {
    // Fill constructor that takes n and a Java String; the resulting vector is owned by this
    // object.
    this(AlignerWrapperModuleJNI.new_StdVectorString__SWIG_2(n, val), true);
  }
  
  public StdVectorString(Iterable<String> iterable) {
    // Each add bumps modCount and calls the native append; for example, the iterable ["a", "b"]
    // leads to two add calls in that order.
    this();
    for (String val : iterable)
      add(val);
  }
  
  public StdVectorString(String[] initializationList) {
    this();
    // reserve only forwards to the native side; with a zero-length array nothing is reserved or
    // added, and the vector stays empty.
    reserve(initializationList.length);
    for (String val : initializationList)
      add(val);
  }
  
}
