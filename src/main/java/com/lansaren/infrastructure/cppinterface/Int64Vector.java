/*
 * Wraps a native vector of 64-bit integers as a random-access Java List<Long>, keeping no copy of
 * the elements in Java. Public List methods box and unbox Long values and delegate to private
 * helpers that pass plain longs and the stored address to AlignerWrapperModuleJNI. Adds and
 * removals increment modCount before the native change so AbstractList iterators fail fast. The
 * owning wrapper frees the native vector at most once and then holds address 0.
 */
package com.lansaren.infrastructure.cppinterface;

import java.util.AbstractList;
import java.util.RandomAccess;

public class Int64Vector extends AbstractList<Long> implements RandomAccess {
  /**
   * Native address, 0 after delete(); getCPtr also gives 0 for a null wrapper.
   */
  private transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public Int64Vector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Int64Vector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Throws if this wrapper does not own the vector; otherwise the flag is cleared first so
   * delete() just forgets the address, which is returned to the new owner.
   */
  public static long swigRelease(Int64Vector obj) {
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
   * Synchronized, with the ownership flag reset before the native free, so later calls do nothing
   * but see address 0.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AlignerWrapperModuleJNI.delete_Int64Vector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  private void doAdd(int index, long x) {
    AlignerWrapperModuleJNI.Int64Vector_doAdd__SWIG_1(swigCPtr, this, index, x);
  }

  private void doAdd(long x) {
    AlignerWrapperModuleJNI.Int64Vector_doAdd__SWIG_0(swigCPtr, this, x);
  }

  private long doRemove(int index) {
    // Indices are ints while values are longs, so the largest reachable index is Integer.MAX_VALUE
    // even though elements are 64-bit.
    return AlignerWrapperModuleJNI.Int64Vector_doRemove(swigCPtr, this, index);
  }

  private long doGet(int index) {
    return AlignerWrapperModuleJNI.Int64Vector_doGet(swigCPtr, this, index);
  }

  private long doSet(int index, long val) {
    return AlignerWrapperModuleJNI.Int64Vector_doSet(swigCPtr, this, index, val);
  }

  private int doSize() {
    return AlignerWrapperModuleJNI.Int64Vector_doSize(swigCPtr, this);
  }

  private int doCapacity() {
    return AlignerWrapperModuleJNI.Int64Vector_doCapacity(swigCPtr, this);
  }

  private void doReserve(int n) {
    AlignerWrapperModuleJNI.Int64Vector_doReserve(swigCPtr, this, n);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    AlignerWrapperModuleJNI.Int64Vector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

  public Int64Vector() {
    this(AlignerWrapperModuleJNI.new_Int64Vector__SWIG_0(), true);
  }

  public Int64Vector(Int64Vector other) {
    this(AlignerWrapperModuleJNI.new_Int64Vector__SWIG_1(Int64Vector.getCPtr(other), other), true);
  }

  public int capacity() {
    return doCapacity();
  }

  public void reserve(int n) {
    doReserve(n);
  }

  public Int64Vector(int count, long value) {
    this(AlignerWrapperModuleJNI.new_Int64Vector__SWIG_2(count, value), true);
  }

  public boolean isEmpty() {
    return AlignerWrapperModuleJNI.Int64Vector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    AlignerWrapperModuleJNI.Int64Vector_clear(swigCPtr, this);
  }

  /**
 * Creates a new vector by marshalling data from an Iterable.
 * @param values The Iterable to copy from.
 */
public Int64Vector(Iterable<Long> values) {
    this();
    // Each Long is unboxed, so a null element throws NullPointerException after the preceding
    // elements were appended.
    for (long value : values) {
        add(value);
    }
}

/**
 * Creates a new vector by marshalling data from an array.
 * @param values The array to copy from.
 */
public Int64Vector(long[] values) {
    this();
    // One reserve for the whole array, e.g. 500 longs, avoids growing the native vector while the
    // appends run.
    reserve(values.length);
    for (long value : values) {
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
   * A null value throws NullPointerException while unboxing, before any native append happens.
   */
  public boolean add(Long value) {
      this.modCount++;
      doAdd(value);
      return true;
  }

  public Long get(int index) {
    return doGet(index);
  }

  public void add(int index, Long value) {
    this.modCount++;
    doAdd(index, value);
  }

  /**
   * Returns the old value; this is not a structural change, so modCount is not incremented.
   */
  public Long set(int index, Long value) {
    return doSet(index, value);
  }

  public Long remove(int index) {
    this.modCount++;
    return doRemove(index);
  }

}
