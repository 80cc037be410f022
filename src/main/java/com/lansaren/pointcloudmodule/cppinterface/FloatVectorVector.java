package com.lansaren.pointcloudmodule.cppinterface;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * FloatVector 列表，数据存放于 C++ 侧
 */
public class FloatVectorVector extends AbstractList<FloatVector> implements RandomAccess {
    public transient boolean cMemOwn;
    public transient long cPtr;

    /**
     * @param cPtr    C++ 对象指针
     * @param cMemOwn 是否由 Java 侧负责释放 C++ 资源
     * <p>
     * 构造函数，用于将 C 侧的指针变量转为 Java 侧的指针变量
     */
    public FloatVectorVector(long cPtr, boolean cMemOwn) {
        // cMemOwn decides whether delete frees the native vector or only drops the pointer.
        this.cMemOwn = cMemOwn;
        this.cPtr = cPtr;
    }

    public synchronized void delete() {
        if (cPtr != 0) {
            if (cMemOwn) {
                // Cleared before the native free, so a repeated delete or finalize cannot free the
                // same pointer twice.
                cMemOwn = false;
                PointCloudModuleJNI.delete_FloatVectorVector(cPtr);
            }
            // Reset even when not owned, so later calls see 0 instead of a stale pointer.
            cPtr = 0;
        }
    }


    /**
     * 创建新的 C++ 实例，由 Java 侧负责释放
     */
    public FloatVectorVector() {
        this(PointCloudModuleJNI.new_FloatVectorVector__SWIG_0(), true);
    }

    /**
     * @param index index
     * @param value value
     * <p>
     * 在指定位置插入 value
     */
    @Override
    public void add(int index, FloatVector value) {
        // Bumping modCount lets AbstractList iterators detect the insert.
        super.modCount++;
        this.doAddAt(index, value);
    }

    /**
     * @param value store value
     * @return default true
     * <p>
     * 将 value 添加到末尾
     */
    @Override
    public boolean add(FloatVector value) {
        super.modCount++;
        this.doAddValue(value);
        return true;
    }

    @Override
    public void clear() {
        PointCloudModuleJNI.FloatVectorVector_clear(this.cPtr, this);
    }

    /**
     * @param index store position
     * @param value storage value
     * <p>
     * 通过 指定的 位置 存入 指定的值
     */
    public final void doAddAt(int index, FloatVector value) {
        // The element is passed both as a pointer and as an object, which keeps the wrapper
        // reachable during the call; a null value sends pointer 0.
        PointCloudModuleJNI.FloatVectorVector_doAdd__SWIG_1(cPtr, this, index, FloatVector.getCPtr(value), value);
    }

    /**
     * @param value storage value
     * <p>
     * 将 value 添加到末尾
     */
    public final void doAddValue(FloatVector value) {
        // A null value sends pointer 0, as in doAddAt.
        PointCloudModuleJNI.FloatVectorVector_doAdd__SWIG_0(this.cPtr, this, FloatVector.getCPtr(value), value);
    }

    @Override
    public void finalize() {
        this.delete();
    }

    /**
     * @param index 指定的坐标
     * @return 指定的坐标数据
     * <p>
     * 获取指定坐标位置的数据
     */
    public FloatVector get(int index) {
        return this.doGet(index);
    }

    public final FloatVector doGet(int index) {
        // The returned wrapper does not own its pointer, so deleting or collecting it never calls
        // delete_FloatVector.
        return new FloatVector(PointCloudModuleJNI.FloatVectorVector_doGet(cPtr, this, index), false);
    }

    /**
     * @param index 指定的坐标
     * @return 删除的数据
     * <p>
     * 删除指定的数据
     */
    public FloatVector remove(int index) {
        super.modCount++;
        return this.doRemove(index);
    }

    /**
     * @param index 指定的坐标
     * @return 删除的数据
     * <p>
     * 删除指定的数据
     */
    public final FloatVector doRemove(int index) {
        // The removed element comes back as an owning wrapper, which frees it on delete or
        // finalize.
        return new FloatVector(PointCloudModuleJNI.FloatVectorVector_doRemove(this.cPtr, this, index), true);
    }

    /**
     * @param fromIndex 指定的起始坐标
     * @param toIndex   指定的结束坐标
     * <p>
     * 删除指定坐标范围的数据 [从 fromIndex - {到} toIndex)
     */
    public void removeRange(int fromIndex, int toIndex) {
        super.modCount++;
        this.doRemoveRange(fromIndex, toIndex);
    }

    public final void doRemoveRange(int fromIndex, int toIndex) {
        PointCloudModuleJNI.FloatVectorVector_doRemoveRange(this.cPtr, this, fromIndex, toIndex);
    }

    @Override
    public FloatVector set(int index, FloatVector value) {
        // set does not change the size, so modCount stays unchanged.
        return this.doSet(index, value);
    }

    public final FloatVector doSet(int index, FloatVector value) {
        // The replaced element is returned as an owning wrapper, just as in doRemove.
        return new FloatVector(PointCloudModuleJNI.FloatVectorVector_doSet(cPtr, this, index, FloatVector.getCPtr(value), value), true);
    }

    public int size() {
        return this.doSize();
    }

    public boolean isEmpty() {
        return PointCloudModuleJNI.FloatVectorVector_isEmpty(cPtr, this);
    }

    public final int doSize() {
        return PointCloudModuleJNI.FloatVectorVector_doSize(cPtr, this);
    }

}
