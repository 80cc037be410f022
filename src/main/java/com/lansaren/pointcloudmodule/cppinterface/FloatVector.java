package com.lansaren.pointcloudmodule.cppinterface;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * List view over a native float vector at cPtr. Every read and write goes through
 * PointCloudModuleJNI, and no element is kept on the Java side.
 */
public class FloatVector extends AbstractList<Float> implements RandomAccess {
    /**
     * True only while this wrapper must free the native vector; delete clears it before freeing.
     */
    public transient boolean cMemOwn;
    public transient long cPtr;

    /**
     * @param cPtr    C++ 对象指针
     * @param cMemOwn 是否由 Java 侧负责释放 C++ 资源
     * <p>
     * 构造函数，用于将 C 侧的指针变量转为 Java 侧的指针变量
     */
    public FloatVector(long cPtr, boolean cMemOwn) {
        this.cMemOwn = cMemOwn;
        this.cPtr = cPtr;
    }

    /**
     * @param obj 实例
     * @return 实例持有的 C 指针，obj 为 null 时返回 0
     */
    public static long getCPtr(FloatVector obj) {
        // A null wrapper maps to pointer 0.
        return (obj == null) ? 0 : obj.cPtr;
    }

    /**
     * Synchronized so that concurrent calls, or a call racing finalize, free the pointer at most
     * once.
     */
    public synchronized void delete() {
        if (cPtr != 0) {
            if (cMemOwn) {
                // Cleared before the native free, so a repeated delete or a later finalize cannot
                // free the same pointer twice.
                cMemOwn = false;
                PointCloudModuleJNI.delete_FloatVector(cPtr);
            }
            // Reset even when not owned, so a non-owning wrapper detaches without freeing memory
            // it does not own.
            cPtr = 0;
        }
    }


    public FloatVector() {
        // This wrapper owns the new native vector and frees it once, on delete or finalize.
        this(PointCloudModuleJNI.new_FloatVector__SWIG_0(), true);
    }

    /**
     * @param index save position
     * @param value save value
     * <p>
     * 将指定的 value 加入 cPtr 管理的实例中
     */
    public void add(int index, Float value) {
        // Bumping modCount lets AbstractList iterators detect the insert and throw
        // ConcurrentModificationException.
        modCount++;
        doAddAt(index, value);
    }

    /**
     * @param value save value
     * @return default true
     * <p>
     * 将指定的 value 加入 cPtr 管理的实例中
     */
    public boolean add(Float value) {
        // A null value throws NullPointerException when it is unboxed for doAddValue, after
        // modCount has already changed.
        modCount++;
        doAddValue(value);
        return true;
    }

    @Override
    public void clear() {
        PointCloudModuleJNI.FloatVector_clear(cPtr, this);
    }

    /**
     * @param index store position
     * @param value storage value
     * <p>
     * 通过 指定的 位置 存入 指定的值
     */
    public final void doAddAt(int index, float value) {
        PointCloudModuleJNI.FloatVector_doAdd__SWIG_1(cPtr, this, index, value);
    }

    /**
     * @param value storage value
     * <p>
     * 将 value 添加到末尾
     */
    public final void doAddValue(float value) {
        PointCloudModuleJNI.FloatVector_doAdd__SWIG_0(cPtr, this, value);
    }

    @Override
    public void finalize() {
        delete();
    }

    /**
     * @param index 指定的坐标
     * @return 指定的坐标数据
     * <p>
     * 获取指定坐标位置的数据
     */
    public Float get(int index) {
        return doGet(index);
    }

    public final float doGet(int index) {
        return PointCloudModuleJNI.FloatVector_doGet(cPtr, this, index);
    }

    /**
     * @param index 指定的坐标
     * @return 删除的数据
     * <p>
     * 删除指定的数据
     */
    public Float remove(int index) {
        modCount++;
        return doRemove(index);
    }

    /**
     * @param index 指定的坐标
     * @return 删除的数据
     * <p>
     * 删除指定的数据
     */
    public final float doRemove(int index) {
        return PointCloudModuleJNI.FloatVector_doRemove(cPtr, this, index);
    }

    /**
     * @param fromIndex 指定的起始坐标
     * @param toIndex   指定的结束坐标
     * <p>
     * 删除指定坐标范围的数据 [从 fromIndex - {到} toIndex)
     */
    public void removeRange(int fromIndex, int toIndex) {
        modCount++;
        doRemoveRange(fromIndex, toIndex);
    }

    public final void doRemoveRange(int fromIndex, int toIndex) {
        PointCloudModuleJNI.FloatVector_doRemoveRange(cPtr, this, fromIndex, toIndex);
    }

    public Float set(int index, Float value) {
        // set does not change the size, so modCount is left alone.
        return doSet(index, value);
    }

    public final float doSet(int index, float value) {
        return PointCloudModuleJNI.FloatVector_doSet(cPtr, this, index, value);
    }

    public int size() {
        return doSize();
    }

    public boolean isEmpty() {
        return PointCloudModuleJNI.FloatVector_isEmpty(cPtr, this);
    }

    public final int doSize() {
        return PointCloudModuleJNI.FloatVector_doSize(cPtr, this);
    }

}
