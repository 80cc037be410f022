/*
 * Wraps a native vector of 32-bit ints as a Java List<Integer> with random access, holding only a
 * native address and an ownership flag. Reads and writes cross into AlignerWrapperModuleJNI on
 * every call, with Java boxing and unboxing at the public methods and plain ints at the private
 * helpers. Structural changes bump modCount before the native call so inherited iterators notice
 * them. Whichever wrapper owns the native vector frees it at most once, after which its address is
 * 0.
 */
package com.lansaren.infrastructure.cppinterface;

import java.util.AbstractList;
import java.util.RandomAccess;

public class Int32Vector extends AbstractList<Integer> implements RandomAccess {
  /**
   * Native address, or 0 after delete(); getCPtr reports 0 for a null wrapper as well.
   */
  private transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public Int32Vector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Int32Vector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Throws unless this wrapper owns the vector; otherwise drops ownership so the following
   * delete() only zeroes the address, and returns the address for the caller to own.
   */
  public static long swigRelease(Int32Vector obj) {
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

  /**
   * Synchronized, and the flag is cleared before the native free, so repeated or concurrent calls
   * free the vector no more than once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AlignerWrapperModuleJNI.delete_Int32Vector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  private void doAdd(int index, int x) {
    AlignerWrapperModuleJNI.Int32Vector_doAdd__SWIG_1(swigCPtr, this, index, x);
  }

  private void doAdd(int x) {
    AlignerWrapperModuleJNI.Int32Vector_doAdd__SWIG_0(swigCPtr, this, x);
  }

  private int doRemove(int index) {
    // Returns the removed value itself, so no wrapper or ownership is involved, unlike vectors of
    // objects.
    return AlignerWrapperModuleJNI.Int32Vector_doRemove(swigCPtr, this, index);
  }

  private int doGet(int index) {
    return AlignerWrapperModuleJNI.Int32Vector_doGet(swigCPtr, this, index);
  }

  private int doSet(int index, int val) {
    return AlignerWrapperModuleJNI.Int32Vector_doSet(swigCPtr, this, index, val);
  }

  private int doSize() {
    return AlignerWrapperModuleJNI.Int32Vector_doSize(swigCPtr, this);
  }

  private int doCapacity() {
    return AlignerWrapperModuleJNI.Int32Vector_doCapacity(swigCPtr, this);
  }

  private void doReserve(int n) {
    AlignerWrapperModuleJNI.Int32Vector_doReserve(swigCPtr, this, n);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    AlignerWrapperModuleJNI.Int32Vector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

  public Int32Vector() {
    this(AlignerWrapperModuleJNI.new_Int32Vector__SWIG_0(), true);
  }

  public Int32Vector(Int32Vector other) {
    this(AlignerWrapperModuleJNI.new_Int32Vector__SWIG_1(Int32Vector.getCPtr(other), other), true);
  }

  public int capacity() {
    return doCapacity();
  }

  public void reserve(int n) {
    doReserve(n);
  }

  public Int32Vector(int count, int value) {
    this(AlignerWrapperModuleJNI.new_Int32Vector__SWIG_2(count, value), true);
  }

  public boolean isEmpty() {
    return AlignerWrapperModuleJNI.Int32Vector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    AlignerWrapperModuleJNI.Int32Vector_clear(swigCPtr, this);
  }

  /**
 * Creates a new vector by marshalling data from an Iterable.
 * @param values The Iterable to copy from.
 */
public Int32Vector(Iterable<Integer> values) {
    this();
    // Each element is unboxed to int, so a null element throws NullPointerException when it is
    // reached, after the earlier elements were already appended.
    for (int value : values) {
        add(value);
    }
}

/**
 * Creates a new vector by marshalling data from an array.
 * @param values The array to copy from.
 */
public Int32Vector(int[] values) {
    this();
    // Reserving the array length first means, for example, 1000 ints fill capacity reserved once
    // rather than growing the native vector step by step.
    reserve(values.length);
    for (int value : values) {
        add(value);
    }
}

    public void removeRange(int fromIndex, int toIndex) {
      this.modCount++;
      this.doRemoveRange(fromIndex, toIndex);
    }

  public int size() {
    return doSize();
  }

  /**
   * Unboxing a null value throws NullPointerException before the native append.
   */
  public boolean add(Integer value) {
      this.modCount++;
      doAdd(value);
      return true;
  }

  public Integer get(int index) {
    // The native int is boxed on return, so each call yields a fresh or cached Integer, never a
    // live reference into the vector.
    return doGet(index);
  }

  public void add(int index, Integer value) {
    this.modCount++;
    doAdd(index, value);
  }

  public Integer set(int index, Integer value) {
    // Returns the previous value; replacing a value is not structural, so modCount stays the same.
    return doSet(index, value);
  }

  public Integer remove(int index) {
    this.modCount++;
    return doRemove(index);
  }

}
