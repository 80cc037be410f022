/*
 * Presents a vector of 32-bit ints held behind the handle swigCPtr as a Java List of Integer.
 * Every read and write is forwarded, together with the handle, to static calls on
 * RsDeviceControllerModuleJNI, so no elements are kept on the Java side. The swigCMemOwn flag
 * decides whether delete frees the underlying vector; delete is reached directly, from swigRelease
 * or from finalize, and always leaves the handle at zero. Adds and removes bump the inherited
 * modCount so AbstractList iterators can detect changes made during iteration.
 */
package com.lansaren.rsdevicecontroller;

public class Int32Vector extends java.util.AbstractList<Integer> implements java.util.RandomAccess {
	/**
	 * Zero once delete has run; methods other than delete still pass it on unchanged.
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
	 * Moves the handle to a new owner. It throws if this wrapper does not own it; otherwise it
	 * clears ownership before delete, so delete only zeroes the handle without freeing, and
	 * returns the old handle. A null argument yields 0.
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
	
	/**
	 * Synchronized so two threads cannot both free one vector; ownership is cleared before the
	 * free call, so a repeat call does nothing.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				RsDeviceControllerModuleJNI.delete_Int32Vector(swigCPtr);
			}
			swigCPtr = 0;
		}
	}
	
	public void finalize() {
		delete();
	}
	
	private void doAdd(int x) {
		RsDeviceControllerModuleJNI.Int32Vector_doAdd__SWIG_0(swigCPtr, this, x);
	}
	
	private int doCapacity() {
		return RsDeviceControllerModuleJNI.Int32Vector_doCapacity(swigCPtr, this);
	}
	
	private int doGet(int index) {
		return RsDeviceControllerModuleJNI.Int32Vector_doGet(swigCPtr, this, index);
	}
	
	private int doRemove(int index) {
		return RsDeviceControllerModuleJNI.Int32Vector_doRemove(swigCPtr, this, index);
	}
	
	private void doRemoveRange(int fromIndex, int toIndex) {
		RsDeviceControllerModuleJNI.Int32Vector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
	}
	
	private void doReserve(int n) {
		RsDeviceControllerModuleJNI.Int32Vector_doReserve(swigCPtr, this, n);
	}
	
	private int doSet(int index, int e) {
		return RsDeviceControllerModuleJNI.Int32Vector_doSet(swigCPtr, this, index, e);
	}
	
	private int doSize() {
		return RsDeviceControllerModuleJNI.Int32Vector_doSize(swigCPtr, this);
	}
	
	public int capacity() {
		return doCapacity();
	}
	
	public void clear() {
		RsDeviceControllerModuleJNI.Int32Vector_clear(swigCPtr, this);
	}
	
	public boolean isEmpty() {
		return RsDeviceControllerModuleJNI.Int32Vector_isEmpty(swigCPtr, this);
	}
	
	public void removeRange(int fromIndex, int toIndex) {
		// Bumped before the change so AbstractList iterators and sublists fail fast instead of
		// reading shifted elements.
		modCount++;
		doRemoveRange(fromIndex, toIndex);
	}
	
	public void reserve(int n) {
		doReserve(n);
	}
	
	public int size() {
		return doSize();
	}
	
	private void doAdd(int pos, int x) {
		RsDeviceControllerModuleJNI.Int32Vector_doAdd__SWIG_1(swigCPtr, this, pos, x);
	}
	
	public Integer get(int index) {
		return doGet(index);
	}
	
	public Integer remove(int index) {
		modCount++;
		return doRemove(index);
	}
	
	/**
	 * Leaves modCount alone because replacing an element does not change the size; a null e throws
	 * NullPointerException while unboxing.
	 */
	public Integer set(int index, Integer e) {
		return doSet(index, e);
	}
	
	public boolean add(Integer o) {
		modCount++;
		doAdd(o.intValue());
		return true;
	}
	
	/**
	 * Reserves a.length slots first so the loop does not regrow the vector; each add(value) boxes
	 * the int and goes through add(Integer), bumping modCount.
	 */
	public Int32Vector(int[] a) {
		this();
		reserve(a.length);
		for (int value: a)
			add(value);
	}
	
	public void add(int pos, Integer o) {
		modCount++;
		doAdd(pos, o.intValue());
	}
	
	/**
	 * No reserve is made because an Iterable has no known size; a null element throws while
	 * unboxing.
	 */
	public Int32Vector(java.lang.Iterable<Integer> c) {
		this();
		for (Integer value: c)
			add(value.intValue());
	}
	
	public Int32Vector() {
		this(RsDeviceControllerModuleJNI.new_Int32Vector__SWIG_0(), true);
	}
	
	public Int32Vector(Int32Vector v) {
		this(RsDeviceControllerModuleJNI.new_Int32Vector__SWIG_1(getCPtr(v), v), true);
	}
	
	/**
	 * Creates an owned vector holding n copies of value, for example n=3, value=7 gives [7, 7, 7].
	 */
	public Int32Vector(int n, int value) {
		this(RsDeviceControllerModuleJNI.new_Int32Vector__SWIG_2(n, value), true);
	}
	
}
