package com.lansaren.pointcloudmodule.cppinterface;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * int 列表，数据存放于 C++ 侧
 */
public class Int32Vector extends AbstractList<Integer> implements RandomAccess {
    public transient boolean cMemOwn;
    public transient long cPtr;

    /**
     * @param cPtr    C++ 对象指针
     * @param cMemOwn 是否由 Java 侧负责释放 C++ 资源
     * <p>
     * 构造函数，用于将 C 侧的指针变量转为 Java 侧的指针变量
     */
    public Int32Vector(long cPtr, boolean cMemOwn) {
        // cMemOwn decides whether delete frees the native vector or only drops the pointer.
        this.cMemOwn = cMemOwn;
        this.cPtr = cPtr;
    }

    /**
     * @param index index for save
     * @param value value
     * <p>
     * 在指定位置插入 value
     */
    @Override
    public void add(int index, Integer value) {
        super.modCount++;
        // Unboxing to int throws NullPointerException for a null value; by then modCount has
        // already been incremented.
        this.doAddAt(index, value);
    }

    /**
     * @param value store value
     * @return default true
     * <p>
     * 将 value 添加到末尾
     */
    @Override
    public boolean add(Integer value) {
        super.modCount++;
        // A null value fails on unboxing the same way, after the modCount change.
        this.doAddValue(value);
        return true;
    }

    /**
     * Synchronized so that an explicit delete and finalize cannot both free the pointer.
     */
    public synchronized void delete() {
        if (cPtr != 0) {
            if (cMemOwn) {
                // Cleared before the native free, so a second delete or finalize skips it.
                cMemOwn = false;
                PointCloudModuleJNI.delete_Int32Vector(cPtr);
            }
            // Reset even when not owned, so this wrapper detaches without freeing memory it does
            // not own.
            cPtr = 0;
        }
    }


    public Int32Vector() {
        // This wrapper owns the new native vector and frees it once, on delete or finalize.
        this(PointCloudModuleJNI.new_Int32Vector__SWIG_0(), true);
    }


    @Override
    public void clear() {
        PointCloudModuleJNI.Int32Vector_clear(cPtr, this);
    }

    /**
     * @param index index for save
     * @param value value for save
     * <p>
     * 将指定的 value 存放到 指定位置上
     */
    public final void doAddAt(int index, int value) {
        PointCloudModuleJNI.Int32Vector_doAdd__SWIG_1(cPtr, this, index, value);
    }

    /**
     * @param value value 存放到 容器内
     * <p>
     * 将指定的 value 存放到 容器内
     */
    public final void doAddValue(int value) {
        PointCloudModuleJNI.Int32Vector_doAdd__SWIG_0(cPtr, this, value);
    }

    @Override
    public void finalize() {
        // Runs delete when the object is collected; an earlier explicit delete turns this into a
        // no-op.
        this.delete();
    }

    /**
     * @param index 指定的坐标
     * @return 指定的坐标数据
     * <p>
     * 获取指定坐标位置的数据
     */
    public Integer get(int index) {
        return this.doGet(index);
    }

    public final int doGet(int index) {
        return PointCloudModuleJNI.Int32Vector_doGet(cPtr, this, index);
    }

    /**
     * @param index 指定的坐标
     * @return 删除的数据
     * <p>
     * 删除指定的数据
     */
    public Integer remove(int index) {
        super.modCount++;
        // Bumping modCount lets AbstractList iterators detect the removal.
        return this.doRemove(index);
    }

    /**
     * @param index 指定的坐标
     * @return 删除的数据
     * <p>
     * 删除指定的数据
     */
    public final int doRemove(int index) {
        return PointCloudModuleJNI.Int32Vector_doRemove(this.cPtr, this, index);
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

    /**
     * @param fromIndex 开始 index
     * @param toIndex 结束 index
     * 根据坐标范围删除数据
     */
    public final void doRemoveRange(int fromIndex, int toIndex) {
        PointCloudModuleJNI.Int32Vector_doRemoveRange(this.cPtr, this, fromIndex, toIndex);
    }

    /**
     * @param index 指定的坐标
     * @param value 指定的数据
     * @return
     *
     * 设置数据
     */
    @Override
    public Integer set(int index, Integer value) {
        // A null value throws NullPointerException on unboxing. modCount stays unchanged because
        // set does not change the size.
        return this.doSet(index, value);
    }

    /**
     * @param index 位置
     * @param value 存储的数据
     * @return 数据
     *
     * 设置数据
     */
    public final int doSet(int index, int value) {
        return PointCloudModuleJNI.Int32Vector_doSet(cPtr, this, index, value);
    }

    /**
     * @return 容器内的数据的长度
     */
    public int size() {
        // The size is asked from the native side on every call and comes back as an int.
        return this.doSize();
    }

    /**
     * @return 容器内是否存在数据
     */
    public boolean isEmpty() {
        return PointCloudModuleJNI.Int32Vector_isEmpty(cPtr, this);
    }

    public final int doSize() {
        return PointCloudModuleJNI.Int32Vector_doSize(cPtr, this);
    }

}
