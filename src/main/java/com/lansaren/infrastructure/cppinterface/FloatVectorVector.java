/*
 * Wraps a native vector whose elements are FloatVector handles, exposed as a Java random-access
 * List that holds only a native address and an ownership flag. Each List method forwards through a
 * private do* helper to AlignerWrapperModuleJNI, so elements live only on the native side and are
 * never cached in Java. Structural changes bump modCount first, so iterators inherited from
 * AbstractList detect changes made during iteration. The native vector is freed at most once,
 * through delete(), swigRelease() or finalization, and the address is 0 afterwards.
 */
package com.lansaren.infrastructure.cppinterface;

import java.util.AbstractList;
import java.util.RandomAccess;

public class FloatVectorVector extends AbstractList<FloatVector> implements RandomAccess {
  /**
   * Native address of the vector, or 0 once delete() has run; getCPtr also reports 0 for a null
   * wrapper.
   */
  private transient long swigCPtr;
  /**
   * True only while this wrapper is responsible for freeing the native vector; it is public, so
   * outside code can change who frees it.
   */
  public transient boolean swigCMemOwn;

  public FloatVectorVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(FloatVectorVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Passes ownership to the caller: throws if this wrapper does not own the vector, clears the
   * flag before delete() so delete() zeroes the address without freeing, then returns the old
   * address; a null argument yields 0.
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
  public void finalize() {
    delete();
  }

  /**
   * Synchronized so two threads cannot both pass the checks; clearing the flag before the native
   * free and zeroing the address afterwards make any later call a no-op.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AlignerWrapperModuleJNI.delete_FloatVectorVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  private void doAdd(int index, FloatVector x) {
    AlignerWrapperModuleJNI.FloatVectorVector_doAdd__SWIG_1(swigCPtr, this, index, FloatVector.getCPtr(x), x);
  }

  private void doAdd(FloatVector x) {
    AlignerWrapperModuleJNI.FloatVectorVector_doAdd__SWIG_0(swigCPtr, this, FloatVector.getCPtr(x), x);
  }

  private FloatVector doRemove(int index) {
    // The removed element comes back as an owning wrapper (true), so that FloatVector is
    // responsible for freeing what the native call returned.
    return new FloatVector(AlignerWrapperModuleJNI.FloatVectorVector_doRemove(swigCPtr, this, index), true);
  }

  private FloatVector doGet(int index) {
    // A non-owning wrapper (false): freeing it never frees the element, which stays inside this
    // vector.
    return new FloatVector(AlignerWrapperModuleJNI.FloatVectorVector_doGet(swigCPtr, this, index), false);
  }

  private FloatVector doSet(int index, FloatVector val) {
    // The element that was replaced comes back as an owning wrapper, so the caller becomes
    // responsible for it.
    return new FloatVector(AlignerWrapperModuleJNI.FloatVectorVector_doSet(swigCPtr, this, index, FloatVector.getCPtr(val), val), true);
  }

  private int doSize() {
    return AlignerWrapperModuleJNI.FloatVectorVector_doSize(swigCPtr, this);
  }

  private int doCapacity() {
    return AlignerWrapperModuleJNI.FloatVectorVector_doCapacity(swigCPtr, this);
  }

  private void doReserve(int n) {
    AlignerWrapperModuleJNI.FloatVectorVector_doReserve(swigCPtr, this, n);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    AlignerWrapperModuleJNI.FloatVectorVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

  public FloatVectorVector() {
    this(AlignerWrapperModuleJNI.new_FloatVectorVector__SWIG_0(), true);
  }

  public FloatVectorVector(FloatVectorVector other) {
    // The new wrapper owns whatever native vector is built from other's address; a null other
    // passes address 0.
    this(AlignerWrapperModuleJNI.new_FloatVectorVector__SWIG_1(FloatVectorVector.getCPtr(other), other), true);
  }

  public int capacity() {
    return doCapacity();
  }

  public void reserve(int n) {
    doReserve(n);
  }

  public FloatVectorVector(int count, FloatVector value) {
    this(AlignerWrapperModuleJNI.new_FloatVectorVector__SWIG_2(count, FloatVector.getCPtr(value), value), true);
  }

  public boolean isEmpty() {
    return AlignerWrapperModuleJNI.FloatVectorVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    AlignerWrapperModuleJNI.FloatVectorVector_clear(swigCPtr, this);
  }

  /**
 * Creates a new vector by marshalling data from an Iterable.
 * @param values The Iterable to copy from.
 */
public FloatVectorVector(Iterable<FloatVector> values) {
    this();
    for (FloatVector value : values) {
        add(value);
    }
}

/**
 * Creates a new vector by marshalling data from an array.
 * @param values The array to copy from.
 */
public FloatVectorVector(FloatVector[] values) {
    this();
    // Reserving values.length first lets the appends below fill existing capacity; for an array of
    // 3 vectors, capacity reaches at least 3 before the first add.
    reserve(values.length);
    for (FloatVector value : values) {
        add(value);
    }
}

    /**
     * Removes indices fromIndex up to but not including toIndex, the range contract AbstractList
     * uses for clear-like operations on sublists.
     */
    public void removeRange(int fromIndex, int toIndex) {
      this.modCount++;
      this.doRemoveRange(fromIndex, toIndex);
    }

  public int size() {
    return doSize();
  }

  public boolean add(FloatVector value) {
      this.modCount++;
      doAdd(value);
      return true;
  }

  public FloatVector get(int index) {
    return doGet(index);
  }

  public void add(int index, FloatVector value) {
    this.modCount++;
    doAdd(index, value);
  }

  public FloatVector set(int index, FloatVector value) {
    // Replacing an element is not structural, so modCount is left unchanged, as the AbstractList
    // contract allows.
    return doSet(index, value);
  }

  public FloatVector remove(int index) {
    this.modCount++;
    return doRemove(index);
  }

}
