package com.lansaren.pointcloudmodule.cppinterface;

/**
 * 点云模块的 JNI 本地方法声明
 */
public class PointCloudModuleJNI {

    //****************** StdVectorPlyLodRequest *******************

    /**
     * @param cPtr type pointer for c++
     * <p>
     * 清除所有数据
     */
    public final static native void StdVectorPlyLodRequest_clear(long cPtr, StdVectorPlyLodRequest self);


    /**
     * 在末尾添加一个 PlyLodRequest
     */
    public final static native void StdVectorPlyLodRequest_doAdd__SWIG_0(long cPtr, StdVectorPlyLodRequest self, long listPos, PlyLodRequest listVal);

    /**
     * 在指定位置添加一个 PlyLodRequest
     */
    public final static native void StdVectorPlyLodRequest_doAdd__SWIG_1(long cPtr, StdVectorPlyLodRequest self, int AdderPtr, long listValPtr, PlyLodRequest val);

    /**
     * 返回指定位置元素的指针
     */
    public final static native long StdVectorPlyLodRequest_doGet(long cPtr, StdVectorPlyLodRequest self, int doGetPos);

    /**
     * 移除指定位置的元素
     */
    public final static native long StdVectorPlyLodRequest_doRemove(long cPtr, StdVectorPlyLodRequest self, int doRemovePos);

    /**
     * 移除指定范围的元素
     */
    public final static native void StdVectorPlyLodRequest_doRemoveRange(long cPtr, StdVectorPlyLodRequest self, int startIndex, int endIndex);

    /**
     * 设置指定位置的元素
     */
    public final static native long StdVectorPlyLodRequest_doSet(long cPtr, StdVectorPlyLodRequest self, int doSet, long adderVal, PlyLodRequest val);

    /**
     * 返回元素个数
     */
    public final static native int StdVectorPlyLodRequest_doSize(long cPtr, StdVectorPlyLodRequest self);

    /**
     * 判断是否为空
     */
    public final static native boolean StdVectorPlyLodRequest_isEmpty(long cPtr, StdVectorPlyLodRequest self);

    //****************** PlyLodRequest *******************

    public final static native void PlyLodRequest_level_set(long cPtr, PlyLodRequest self, float level);

    /**
     * Sets the path on the request at cPtr. The wrapper object is passed with its pointer so it
     * stays reachable during the call.
     */
    public final static native void PlyLodRequest_plyPath_set(long cPtr, PlyLodRequest self, String plyPath);

    /**
     * Returns the pointer of a new native request. The no-argument PlyLodRequest constructor wraps
     * it with cMemOwn true, making that wrapper responsible for freeing it.
     */
    public final static native long new_PlyLodRequest();

    /**
     * Frees the native request. PlyLodRequest.delete calls it only while cMemOwn is true, and
     * clears that flag first so the same pointer is not freed twice.
     */
    public final static native void delete_PlyLodRequest(long cPtr);

    //****************** StdVectorPlyLodRequest *******************

    /**
     * 创建新的 C++ 实例，返回其指针
     */
    public final static native long new_StdVectorPlyLodRequest__SWIG_0();

    /**
     * @param cPtr type pointer for c++
     * <p>
     * 释放 C++ 实例
     */
    public final static native void delete_StdVectorPlyLodRequest(long cPtr);


    /**
     * 生成 ply
     */
    public final static native boolean PointCloudWrapper_newGenPly10M(long cPtr, PointCloudWrapper self, String homePath, String filePath, String ioFinderPath, String micDataPath,
                                                                      long plyLodRequestPtr, StdVectorPlyLodRequest plyLodRequestList, String fanCloudPath,
                                                                      String picPath, String componentPath);


    //**************** PointCloudWrapper *******************

    /**
     * 创建新的 C++ 实例，返回其指针
     */
    public final static native long new_PointCloudWrapper();

    /**
     * 释放 C++ 实例
     *
     * @param cPtr C pointer
     */
    public final static native void delete_PointCloudWrapper(long cPtr);

    /**
     * 获取共享实例
     *
     * @return C pointer
     */
    public final static native long PointCloudWrapper_sharedInstance();

    //****************** FloatVector *******************

    /**
     * @param cPtr
     *            type pointer for c++
     * <p>
     * 释放 C++ 实例
     */
    public final static native void delete_FloatVector(long cPtr);

    /**
     * @return pointer
     * <p>
     * 创建一个新的实例， 返回 pointer
     */
    public final static native long new_FloatVector__SWIG_0();

    /**
     * @param cPtr pointer
     * <p>
     * 清除所有数据
     */
    public final static native void FloatVector_clear(long cPtr, FloatVector self);

    /**
     * @param cPtr0 pointer
     * @param chart data
     * <p>
     * 在末尾添加数据
     */
    public final static native void FloatVector_doAdd__SWIG_0(long cPtr0, FloatVector self, float chart);


    /**
     * @param cPtr  pointer
     * @param index 位置
     * @param value data
     * <p>
     * 指定 index ，添加数据
     */
    public final static native void FloatVector_doAdd__SWIG_1(long cPtr, FloatVector self, int index, float value);


    /**
     * @param cPtr pointer
     * <p>
     * 获取指定 index 的数据
     */
    public final static native float FloatVector_doGet(long cPtr, FloatVector self, int index);

    /**
     * @param cPtr  pointer
     * @param index 从指定位置
     * <p>
     * 删除指定 index 的 数据
     */
    public final static native float FloatVector_doRemove(long cPtr, FloatVector self, int index);

    /**
     * @param cPtr      pointer
     * @param fromIndex 清除数据的起始下标
     * @param toIndex   清除数据的结束下标
     * <p>
     * 指定范围进行清除数据
     */
    public final static native void FloatVector_doRemoveRange(long cPtr, FloatVector self, int fromIndex, int toIndex);


    /**
     * 将指定的值 存放到 指定的位置上
     *
     * @param cPtr  pointer
     * @param index 指定位置
     * @param value 存储数据
     */
    public final static native float FloatVector_doSet(long cPtr, FloatVector self, int index, float value);


    /**
     * @param cPtr pointer
     * <p>
     * 获取数据的长度
     */
    public final static native int FloatVector_doSize(long cPtr, FloatVector self);

    /**
     * @param cPtr pointer
     * <p>
     * 判断数据是否为空
     */
    public final static native boolean FloatVector_isEmpty(long cPtr, FloatVector self);


    //****************** FloatVectorVector *******************

    /**
     * 创建新的 C++ 实例，返回其指针
     */
    public final static native long new_FloatVectorVector__SWIG_0();

    /**
     * 释放 C++ 实例
     */
    public final static native void delete_FloatVectorVector(long cPtr);

    /**
     * @param cPtr void Pointer
     * <p>
     * 清除所有数据
     */
    public final static native void FloatVectorVector_clear(long cPtr, FloatVectorVector self);


    /**
     * @param cPtr void Pointer
     * @param src data
     * @param listVal FloatVector
     * <p>
     * 顺序添加的数据
     */
    public final static native void FloatVectorVector_doAdd__SWIG_0(long cPtr, FloatVectorVector self, long src, FloatVector listVal);


    /**
     * @param cPtr void Pointer
     * @param listPos 位置
     * @param listVal 存在的数据
     * <p>
     * 指定位置添加数据
     */
    public final static native void FloatVectorVector_doAdd__SWIG_1(long cPtr, FloatVectorVector self, int listPos, long src, FloatVector listVal);


    /**
     * @param cPtr void Pointer
     * <p>
     * 获取指定位置上的数据
     */
    public final static native long FloatVectorVector_doGet(long cPtr, FloatVectorVector self, int doGetPos);


    /**
     * @param cPtr void Pointer
     * <p>
     * 移除指定位置上的数据
     */
    public final static native long FloatVectorVector_doRemove(long cPtr, FloatVectorVector self, int doRemovePos);


    /**
     * @param cPtr       void Pointer
     * @param startIndex 开始下标
     * @param endIndex   结束下标
     * <p>
     * 移除指定范围的数据
     */
    public final static native void FloatVectorVector_doRemoveRange(long cPtr, FloatVectorVector self, int startIndex, int endIndex);


    /**
     * @param cPtr void Pointer
     * <p>
     * 设置指定位置的数据
     */
    public final static native long FloatVectorVector_doSet(long cPtr, FloatVectorVector self, int doSet, long src, FloatVector listVal);


    /**
     * @param cPtr void Pointer
     * <p>
     * 获取数据长度
     */
    public final static native int FloatVectorVector_doSize(long cPtr, FloatVectorVector self);


    /**
     * @param cPtr void Pointer
     * <p>
     * 判断是否为空
     */
    public final static native boolean FloatVectorVector_isEmpty(long cPtr, FloatVectorVector self);


    //***************** Int32Vector ******************

    /**
     * 释放 C++ 实例
     */
    public final static native void delete_Int32Vector(long cPtr);

    /**
     * 创建新的 C++ 实例，返回其指针
     */
    public final static native long new_Int32Vector__SWIG_0();


    /**
     * @param cPtr void Pointer
     * <p>
     * 清除所有数据
     */
    public final static native void Int32Vector_clear(long cPtr, Int32Vector self);


    /**
     * @param cPtr void Pointer
     * @param val Storage data
     * <p>
     * 在末尾添加数据
     */
    public final static native void Int32Vector_doAdd__SWIG_0(long cPtr, Int32Vector self, int val);


    /**
     * @param cPtr void Pointer
     * @param adder The storage location
     * @param val   Store data
     * <p>
     * 在指定位置添加数据
     */
    public final static native void Int32Vector_doAdd__SWIG_1(long cPtr, Int32Vector self, int adder, int val);


    /**
     * @param cPtr void Pointer
     * @param doGetPos The storage location
     * <p>
     * 获取指定位置的数据
     */
    public final static native int Int32Vector_doGet(long cPtr, Int32Vector self, int doGetPos);


    /**
     * @param cPtr        void Pointer
     * @param doRemovePos The storage location
     * <p>
     * 删除指定位置的数据
     */
    public final static native int Int32Vector_doRemove(long cPtr, Int32Vector self, int doRemovePos);

    /**
     * @param cPtr void Pointer
     * <p>
     * 删除指定范围的数据
     */
    public final static native void Int32Vector_doRemoveRange(long cPtr, Int32Vector self, int fromIndex, int toIndex);


    /**
     * @param cPtr     void Pointer
     * @param doSetPos The storage location
     * @param val      Store data
     * <p>
     * 数据存储
     */
    public final static native int Int32Vector_doSet(long cPtr, Int32Vector self, int doSetPos, int val);

    /**
     * @param cPtr cPtr
     * <p>
     * 获取数据长度
     */
    public final static native int Int32Vector_doSize(long cPtr, Int32Vector self);


    /**
     * @param cPtr cPtr
     * <p>
     * 判断是否为空
     */
    public final static native boolean Int32Vector_isEmpty(long cPtr, Int32Vector self);


    //***************** Int64Vector ******************

    /**
     * 释放 C++ 实例
     */
    public final static native void delete_Int64Vector(long cPtr);

    /**
     * 创建新的 C++ 实例，返回其指针
     */
    public final static native long new_Int64Vector__SWIG_0();


    /**
     * @param cPtr void Pointer
     * <p>
     * 清除所有数据
     */
    public final static native void Int64Vector_clear(long cPtr, Int64Vector self);


    /**
     * @param cPtr void Pointer
     * @param val  Storage data
     * <p>
     * 在末尾添加数据
     */
    public final static native void Int64Vector_doAdd__SWIG_0(long cPtr, Int64Vector self, long val);

    /**
     * @param cPtr void Pointer
     * @param adder The storage location
     * @param val   Store data
     * <p>
     * 在指定位置添加数据
     */
    public final static native void Int64Vector_doAdd__SWIG_1(long cPtr, Int64Vector self, int adder, long val);

    /**
     * @param cPtr void Pointer
     * @param doGetPos The storage location
     * <p>
     * 获取指定位置的数据
     */
    public final static native long Int64Vector_doGet(long cPtr, Int64Vector self, int doGetPos);

    /**
     * @param cPtr        void Pointer
     * @param doRemovePos The storage location
     * <p>
     * 删除指定位置的数据
     */
    public final static native long Int64Vector_doRemove(long cPtr, Int64Vector self, int doRemovePos);

    /**
     * @param cPtr void Pointer
     * <p>
     * 删除指定范围的数据
     */
    public final static native void Int64Vector_doRemoveRange(long cPtr, Int64Vector self, int fromIndex, int toIndex);


    /**
     * @param cPtr     void Pointer
     * @param doSetPos The storage location
     * @param value   Store data
     * <p>
     * 数据存储
     */
    public final static native long Int64Vector_doSet(long cPtr, Int64Vector self, int doSetPos, long value);

    /**
     * @param cPtr cPtr
     * <p>
     * 获取数据长度
     */
    public final static native int Int64Vector_doSize(long cPtr, Int64Vector self);

    /**
     * @param cPtr cPtr
     * <p>
     * 判断是否为空
     */
    public final static native boolean Int64Vector_isEmpty(long cPtr, Int64Vector self);

}
