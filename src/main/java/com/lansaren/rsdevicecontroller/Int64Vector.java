/*
 * Presents a vector of 64-bit longs held behind the handle swigCPtr as a Java List of Long. Each
 * operation passes the handle to a static call on RsDeviceControllerModuleJNI, so element storage
 * lives entirely behind the handle. swigCMemOwn decides whether delete frees the vector;
 * swigRelease hands the handle to another owner, and finalize falls back to delete. Structural
 * changes bump the inherited modCount for AbstractList's fail-fast iterators.
 */
package com.lansaren.rsdevicecontroller;

public class Int64Vector extends java.util.AbstractList<Long> implements java.util.RandomAccess {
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
	 * Throws unless this wrapper owns the handle; otherwise it drops ownership first, so the
	 * following delete zeroes the handle without freeing, and returns the old value. A null
	 * argument returns 0.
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
	
	/**
	 * Clearing ownership before the free call and zeroing the handle afterward makes repeat calls,
	 * including a later finalize, do nothing.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				RsDeviceControllerModuleJNI.delete_Int64Vector(swigCPtr);
			}
			swigCPtr = 0;
		}
	}
	
	public void finalize() {
		delete();
	}
	
	private void doAdd(long x) {
		RsDeviceControllerModuleJNI.Int64Vector_doAdd__SWIG_0(swigCPtr, this, x);
	}
	
	private int doCapacity() {
		return RsDeviceControllerModuleJNI.Int64Vector_doCapacity(swigCPtr, this);
	}
	
	private long doGet(int index) {
		return RsDeviceControllerModuleJNI.Int64Vector_doGet(swigCPtr, this, index);
	}
	
	private long doRemove(int index) {
		return RsDeviceControllerModuleJNI.Int64Vector_doRemove(swigCPtr, this, index);
	}
	
	private void doRemoveRange(int fromIndex, int toIndex) {
		RsDeviceControllerModuleJNI.Int64Vector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
	}
	
	private void doReserve(int n) {
		RsDeviceControllerModuleJNI.Int64Vector_doReserve(swigCPtr, this, n);
	}
	
	private long doSet(int index, long e) {
		return RsDeviceControllerModuleJNI.Int64Vector_doSet(swigCPtr, this, index, e);
	}
	
	private int doSize() {
		return RsDeviceControllerModuleJNI.Int64Vector_doSize(swigCPtr, this);
	}
	
	public int capacity() {
		return doCapacity();
	}
	
	public void clear() {
		RsDeviceControllerModuleJNI.Int64Vector_clear(swigCPtr, this);
	}
	
	public boolean isEmpty() {
		return RsDeviceControllerModuleJNI.Int64Vector_isEmpty(swigCPtr, this);
	}
	
	public void removeRange(int fromIndex, int toIndex) {
		// Increments before removal so open iterators report the change rather than skip elements.
		modCount++;
		doRemoveRange(fromIndex, toIndex);
	}
	
	public void reserve(int n) {
		doReserve(n);
	}
	
	public int size() {
		return doSize();
	}
	
	private void doAdd(int pos, long x) {
		RsDeviceControllerModuleJNI.Int64Vector_doAdd__SWIG_1(swigCPtr, this, pos, x);
	}
	
	public Long get(int index) {
		return doGet(index);
	}
	
	public Long remove(int index) {
		modCount++;
		return doRemove(index);
	}
	
	/**
	 * Unboxing e throws NullPointerException on null; modCount is not touched since the size stays
	 * the same.
	 */
	public Long set(int index, Long e) {
		return doSet(index, e);
	}
	
	public boolean add(Long o) {
		modCount++;
		doAdd(o.longValue());
		return true;
	}
	
	/**
	 * Reserving a.length slots first avoids regrowth during the loop, where each long is boxed and
	 * sent through add(Long).
	 */
	public Int64Vector(long[] a) {
		this();
		reserve(a.length);
		for (long value: a)
			add(value);
	}
	
	public void add(int pos, Long o) {
		modCount++;
		doAdd(pos, o.longValue());
	}
	
	/**
	 * A null element fails while unboxing; earlier elements have already been added by then.
	 */
	public Int64Vector(java.lang.Iterable<Long> c) {
		this();
		for (Long value: c)
			add(value.longValue());
	}
	
	public Int64Vector() {
		this(RsDeviceControllerModuleJNI.new_Int64Vector__SWIG_0(), true);
	}
	
	public Int64Vector(Int64Vector v) {
		this(RsDeviceControllerModuleJNI.new_Int64Vector__SWIG_1(getCPtr(v), v), true);
	}
	
	/**
	 * Builds an owned vector of n copies of value, for example n=2, value=5L gives [5, 5].
	 */
	public Int64Vector(int n, long value) {
		this(RsDeviceControllerModuleJNI.new_Int64Vector__SWIG_2(n, value), true);
	}
	
}
