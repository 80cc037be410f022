package com.lansaren.pointcloudmodule.cppinterface;

/**
 * ply LOD 生成请求
 */
public class PlyLodRequest {
    public transient boolean cMemOwn;
    public transient long cPtr;

    /**
     * @param cPtr    C++ 对象指针
     * @param cMemOwn 是否由 Java 侧负责释放 C++ 资源
     * <p>
     * 构造函数，用于将 C 侧的指针变量转为 Java 侧的指针变量
     */
    public PlyLodRequest(long cPtr, boolean cMemOwn) {
        // cMemOwn decides whether delete frees the native request.
        this.cMemOwn = cMemOwn;
        this.cPtr = cPtr;
    }

    /**
     * @param obj 实例
     * @return 实例持有的 C 指针，obj 为 null 时返回 0
     */
    public static long getCPtr(PlyLodRequest obj) {
        // A null request maps to pointer 0.
        return (obj == null) ? 0 : obj.cPtr;
    }

    public synchronized void delete() {
        if (cPtr != 0) {
            if (cMemOwn) {
                // Cleared before the native free, so a repeated delete or finalize cannot free the
                // request twice.
                cMemOwn = false;
                PointCloudModuleJNI.delete_PlyLodRequest(cPtr);
            }
            cPtr = 0;
        }
    }

    /**
     * @param value level
     * <p>
     * 设置 ply 的等级
     */
    public void setLevel(float value) {
        // Writes straight to the native field; the level is not kept on the Java side.
        PointCloudModuleJNI.PlyLodRequest_level_set(cPtr, this, value);
    }

    /**
     * @param value ply 文件路径
     * <p>
     * 设置 ply 文件路径
     */
    public void setPlyPath(String value) {
        // The path is passed to the native request; this class keeps no copy of it.
        PointCloudModuleJNI.PlyLodRequest_plyPath_set(cPtr, this, value);
    }

    /**
     * 被回收时释放 C++ 资源
     */
    @Override
    public void finalize() {
        delete();
    }

    public PlyLodRequest() {
        // This wrapper owns the new request and frees it on delete or finalize.
        this(PointCloudModuleJNI.new_PlyLodRequest(), true);
    }

}
