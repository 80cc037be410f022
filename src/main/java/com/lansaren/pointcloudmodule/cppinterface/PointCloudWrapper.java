package com.lansaren.pointcloudmodule.cppinterface;

/**
 * 与 C 进行通道连接
 */
public class PointCloudWrapper {

  public transient boolean cMemOwn;
  public transient long cPtr;

  /**
   * 构造函数，用于将 C 侧的指针变量转为 Java 侧的指针变量
   * @param cPtr C++ 对象指针
   * @param cMemOwn 是否由 Java 侧负责释放 C++ 资源
   */
  public PointCloudWrapper(long cPtr, boolean cMemOwn) {
    // cMemOwn decides whether delete frees the native wrapper or only drops the pointer.
    this.cMemOwn = cMemOwn;
    this.cPtr = cPtr;
  }

  /**
   * 生成 ply
   *
   * @param plyLodRequestList 各等级的 ply 生成请求
   */
  public boolean genPly10M(String homePath,
                           String filePath,
                           String ioFinderPath,
                           String micDataPath,
                           StdVectorPlyLodRequest plyLodRequestList,
                           String fanCloudPath,
                           String picPath,
                           String componentPath) {
    // Both the list pointer and the list object are passed, which keeps the list reachable during
    // generation.
    return PointCloudModuleJNI.PointCloudWrapper_newGenPly10M(cPtr, this, homePath, filePath, ioFinderPath, micDataPath,
            StdVectorPlyLodRequest.getCPtr(plyLodRequestList), plyLodRequestList, fanCloudPath, picPath, componentPath);
  }

  public PointCloudWrapper() {
    this(PointCloudModuleJNI.new_PointCloudWrapper(), true);
  }

  /**
   *  获取共享实例
   * @return 共享实例，C 指针为 0 时返回 null
   */
  public static PointCloudWrapper getSharedInstance() {
    long cPtr = PointCloudModuleJNI.PointCloudWrapper_sharedInstance();
    // A zero pointer gives null. Otherwise each call builds a new wrapper with cMemOwn false, so
    // delete or finalize on it only drops the pointer and the shared native object stays alive.
    return (cPtr == 0) ? null : new PointCloudWrapper(cPtr, false);
  }

  /**
   * 释放 C++ 资源，仅在持有所有权时调用 C++ 侧的释放
   */
  public synchronized void delete() {
    if (cPtr != 0) {
      if (cMemOwn) {
        // Cleared before the native free, so a repeated delete or finalize cannot free the pointer
        // twice.
        cMemOwn = false;
        PointCloudModuleJNI.delete_PointCloudWrapper(cPtr);
      }
      cPtr = 0;
    }
  }

  /**
   * 被回收时释放 C++ 资源
   */
  @Override
  public void finalize() {
    this.delete();
  }
}
