/*
 * Presents a map from String to String held behind the handle swigCPtr as a java.util.Map.
 * Lookups, puts and removals call find, which yields an Iterator wrapper tested against end() with
 * isNot to tell a hit from a miss. entrySet walks from begin to end and records each position in a
 * new HashSet of entries, whose getters and setValue read and write the map through the stored
 * Iterator. AbstractMap supplies the remaining Map methods on top of these overrides. swigCMemOwn
 * decides whether delete frees the map, and each Iterator wrapper owns and frees its own handle
 * separately.
 */
package com.lansaren.rsdevicecontroller;

public class MapSS extends java.util.AbstractMap<String, String> {
	private transient long swigCPtr;
	public transient boolean swigCMemOwn;
	
	public MapSS(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}
	
	public static long getCPtr(MapSS obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	
	public static long swigRelease(MapSS obj) {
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
	
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				RsDeviceControllerModuleJNI.delete_MapSS(swigCPtr);
			}
			swigCPtr = 0;
		}
	}
	
	public void finalize() {
		delete();
	}
	
	/**
	 * Every wrapper built by begin, end, find or getNextUnchecked is created owning its handle,
	 * which its delete or finalize frees.
	 */
	public static class Iterator {
		private transient long swigCPtr;
		public transient boolean swigCMemOwn;
		
		public Iterator(long cPtr, boolean cMemoryOwn) {
			swigCMemOwn = cMemoryOwn;
			swigCPtr = cPtr;
		}
		
		public static long getCPtr(Iterator obj) {
			return (obj == null) ? 0 : obj.swigCPtr;
		}
		
		public static long swigRelease(Iterator obj) {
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
		
		public synchronized void delete() {
			if (swigCPtr != 0) {
				if (swigCMemOwn) {
					swigCMemOwn = false;
					RsDeviceControllerModuleJNI.delete_MapSS_Iterator(swigCPtr);
				}
				swigCPtr = 0;
			}
		}
		
		public void finalize() {
			delete();
		}
		
		private String getKey() {
			return RsDeviceControllerModuleJNI.MapSS_Iterator_getKey(swigCPtr, this);
		}
		
		/**
		 * Nothing here checks for the end, so entrySet calls it only after isNot(end) has returned
		 * true.
		 */
		private Iterator getNextUnchecked() {
			return new Iterator(RsDeviceControllerModuleJNI.MapSS_Iterator_getNextUnchecked(swigCPtr, this), true);
		}
		
		private String getValue() {
			return RsDeviceControllerModuleJNI.MapSS_Iterator_getValue(swigCPtr, this);
		}
		
		/**
		 * Used with end() to detect a failed find or the end of a walk.
		 */
		private boolean isNot(Iterator other) {
			return RsDeviceControllerModuleJNI.MapSS_Iterator_isNot(swigCPtr, this, getCPtr(other), other);
		}
		
		private void setValue(String value) {
			RsDeviceControllerModuleJNI.MapSS_Iterator_setValue(swigCPtr, this, value);
		}
		
	}
	
	private Iterator begin() {
		return new Iterator(RsDeviceControllerModuleJNI.MapSS_begin(swigCPtr, this), true);
	}
	
	private boolean containsImpl(String key) {
		return RsDeviceControllerModuleJNI.MapSS_containsImpl(swigCPtr, this, key);
	}
	
	private Iterator end() {
		return new Iterator(RsDeviceControllerModuleJNI.MapSS_end(swigCPtr, this), true);
	}
	
	private Iterator find(String key) {
		return new Iterator(RsDeviceControllerModuleJNI.MapSS_find(swigCPtr, this, key), true);
	}
	
	private void putUnchecked(String k, String v) {
		RsDeviceControllerModuleJNI.MapSS_putUnchecked(swigCPtr, this, k, v);
	}
	
	private void removeUnchecked(Iterator iter) {
		RsDeviceControllerModuleJNI.MapSS_removeUnchecked(swigCPtr, this, Iterator.getCPtr(iter), iter);
	}
	
	private int sizeImpl() {
		return RsDeviceControllerModuleJNI.MapSS_sizeImpl(swigCPtr, this);
	}
	
	public void clear() {
		RsDeviceControllerModuleJNI.MapSS_clear(swigCPtr, this);
	}
	
	/**
	 * Non-String keys, including null, return false without reaching the map.
	 */
	public boolean containsKey(Object key) {
		if (!(key instanceof String))
			return false;
		return containsImpl((String)key);
	}
	
	/**
	 * The result is a snapshot of positions taken now: removing from the returned HashSet does not
	 * touch the map, and because the entries do not override equals or hashCode they are compared
	 * by identity.
	 */
	public java.util.Set<java.util.Map.Entry<String, String>> entrySet() {
		java.util.Set<java.util.Map.Entry<String, String>> mySet
			= new java.util.HashSet<java.util.Map.Entry<String, String>>();
		Iterator cur = begin();
		Iterator end = end();
		
		while (cur.isNot(end)) {
			// init stores the current Iterator and returns the entry itself, so it can be built
			// and added in one expression.
			mySet.add(new java.util.Map.Entry<String, String>() {
				private Iterator iterator;
				
				private java.util.Map.Entry<String, String> init(Iterator iter) {
					iterator = iter;
					return this;
				}
				
				public String getKey() {
					return iterator.getKey();
				}
				
				public String getValue() {
					return iterator.getValue();
				}
				
				public String setValue(String value) {
					String oldValue = iterator.getValue();
					iterator.setValue(value);
					return oldValue;
				}
			}.init(cur));
			// cur is replaced rather than advanced, and the previous wrapper stays referenced by
			// the entry just added.
			cur = cur.getNextUnchecked();
		}
		return mySet;
	}
	
	public boolean isEmpty() {
		return RsDeviceControllerModuleJNI.MapSS_isEmpty(swigCPtr, this);
	}
	
	public int size() {
		return sizeImpl();
	}
	
	public String get(Object key) {
		if (!(key instanceof String))
			return null;
		Iterator iter = find((String)key);
		// end() creates a fresh owned wrapper on each call; it is compared against and then left
		// to finalize.
		if (iter.isNot(end()))
			return (iter.getValue());
		return null;
	}
	
	/**
	 * For example, put("a","1") inserts through putUnchecked and returns null, then put("a","2")
	 * finds the key, overwrites in place and returns "1".
	 */
	public String put(String k, String v) {
		Iterator iter = find(k);
		if (iter.isNot(end())) {
			String oldValue = (iter.getValue());
			iter.setValue(v);
			return oldValue;
		}
		
		putUnchecked(k, v);
		return null;
	}
	
	public String remove(Object key) {
		if (!(key instanceof String))
			return null;
		Iterator iter = find((String)key);
		if (iter.isNot(end())) {
			// Read before removeUnchecked so the old value can still be returned.
			String oldValue = (iter.getValue());
			removeUnchecked(iter);
			return oldValue;
		}
		return null;
	}
	
	public MapSS() {
		this(RsDeviceControllerModuleJNI.new_MapSS__SWIG_0(), true);
	}
	
	/**
	 * Builds a new owned map from v's handle, and getCPtr maps a null v to 0.
	 */
	public MapSS(MapSS v) {
		this(RsDeviceControllerModuleJNI.new_MapSS__SWIG_1(getCPtr(v), v), true);
	}
	
}
