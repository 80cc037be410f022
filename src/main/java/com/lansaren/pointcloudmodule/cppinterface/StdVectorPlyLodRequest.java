/*
 * Presents a native vector of PlyLodRequest objects as a java.util List, so ordinary list code and
 * iteration can use it. Every read and write goes through PointCloudModuleJNI using the native
 * address in swigCPtr, and no Java-side element array exists. The public List methods advance
 * modCount when the element count changes and then delegate to the final do* methods, each of
 * which makes one native call. Whether the native vector is freed depends on swigCMemOwn, which
 * delete and finalize both check.
 */
package com.lansaren.pointcloudmodule.cppinterface;

import java.util.AbstractList;
import java.util.RandomAccess;

public class StdVectorPlyLodRequest extends AbstractList<PlyLodRequest> implements RandomAccess {
  public transient long swigCPtr;
  /**
   * True when this wrapper must free the native vector. The no-argument constructor sets it, and a
   * wrapper built from an existing address takes the caller's flag.
   */
  public transient boolean swigCMemOwn;

  public StdVectorPlyLodRequest(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(StdVectorPlyLodRequest obj) {
    // A null wrapper maps to address 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Frees the native vector at most once: ownership is cleared before the native delete, and the
   * address is zeroed even for a non-owning wrapper, so later calls do nothing.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        PointCloudModuleJNI.delete_StdVectorPlyLodRequest(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void add(int index, PlyLodRequest o)
  {
    // An insert changes the size, so modCount advances and iterators already open fail fast.
    modCount++;
    addAt(index, o);
  }

  public boolean add(PlyLodRequest o)
  {
    modCount++;
    doAdd(o);
    return true;
  }

  public void clear()
  {
    PointCloudModuleJNI.StdVectorPlyLodRequest_clear(swigCPtr, this);
    return;
  }

  public final void addAt(int index, PlyLodRequest x)
  {
    PointCloudModuleJNI.StdVectorPlyLodRequest_doAdd__SWIG_1(swigCPtr, this, index, PlyLodRequest.getCPtr(x), x);
    return;
  }

  public final void doAdd(PlyLodRequest x)
  {
    PointCloudModuleJNI.StdVectorPlyLodRequest_doAdd__SWIG_0(swigCPtr, this, PlyLodRequest.getCPtr(x), x);
    return;
  }

  public final PlyLodRequest doGet(int index)
  {
    // The element wrapper is built with ownership false, so deleting it never frees the element.
    return new PlyLodRequest(PointCloudModuleJNI.StdVectorPlyLodRequest_doGet(swigCPtr, this, index), false);
  }

  public void finalize()
  {
    delete();
  }

  public final PlyLodRequest doRemove(int index)
  {
    // The removed element comes back in an owning wrapper, so its own delete or finalize frees it.
    return new PlyLodRequest(PointCloudModuleJNI.StdVectorPlyLodRequest_doRemove(swigCPtr, this, index), true);
  }

  public final void doRemoveRange(int fromIndex, int toIndex)
  {
    PointCloudModuleJNI.StdVectorPlyLodRequest_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
    return;
  }

  public final PlyLodRequest doSet(int index, PlyLodRequest val)
  {
    return new PlyLodRequest(PointCloudModuleJNI.StdVectorPlyLodRequest_doSet(swigCPtr, this, index, PlyLodRequest.getCPtr(val), val), true);
  }

  public boolean isEmpty(){
    return PointCloudModuleJNI.StdVectorPlyLodRequest_isEmpty(swigCPtr, this);
  }

  public final int doSize()
  {
    return PointCloudModuleJNI.StdVectorPlyLodRequest_doSize(swigCPtr, this);
  }

  public PlyLodRequest get(int index) {
    return doGet(index);
  }

  public PlyLodRequest remove(int index) {
    modCount++;
    return doRemove(index);
  }

  public PlyLodRequest set(int index, PlyLodRequest val) {
    return doSet(index, val);
  }

  public void removeRange(int fromIndex, int toIndex)
  {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public int size() {
    return doSize();
  }

  public StdVectorPlyLodRequest() {
    this(PointCloudModuleJNI.new_StdVectorPlyLodRequest__SWIG_0(), true);
  }

}
