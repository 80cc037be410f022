/*
 * Drives a native aligner through JNI: every instance method sends the stored native address and
 * this object to the matching AlignerWrapperModuleJNI function and hands back its result. The
 * static init takes log settings and feature flags and needs no instance. The other methods are
 * keyed by a pipeline id, workflag or scan id, and pass paths, JSON strings and flags through
 * unchanged. Native objects that come back are wrapped as AlignResultWrapper or StdVectorString
 * with ownership, so the caller should delete each one or leave it to finalization.
 */
package com.lansaren.infrastructure.cppinterface;

public class AlignerWrapper {
  /**
   * Address of the native aligner; it becomes 0 after delete, and every call after that passes 0.
   */
  private transient long swigCPtr;
  /**
   * True when this wrapper must free the native aligner on delete or finalize.
   */
  public transient boolean swigCMemOwn;

  /**
   * cMemoryOwn false leaves freeing to whoever else holds the pointer; true makes this wrapper
   * responsible.
   */
  public AlignerWrapper(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(AlignerWrapper obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Transfers ownership to the caller: it throws if not owned, clears the flag so delete only
   * zeroes the pointer, and returns the old address; null yields 0.
   */
  public static long swigRelease(AlignerWrapper obj) {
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
   * Frees an owned aligner at garbage collection if delete was never called; it does nothing once
   * delete has zeroed the pointer.
   */
  @SuppressWarnings("deprecation")
  @Override
  public void finalize() {
    delete();
  }

  /**
   * The pointer is zeroed even when not owned, so a non-owning wrapper also goes inert after
   * delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AlignerWrapperModuleJNI.delete_AlignerWrapper(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Allocates a new native aligner and takes ownership of it.
   */
  public AlignerWrapper() {
    this(AlignerWrapperModuleJNI.new_AlignerWrapper(), true);
  }

  public boolean incremental_align_task_is_busy(String pipelineId) {
    return AlignerWrapperModuleJNI.AlignerWrapper_incremental_align_task_is_busy(swigCPtr, this, pipelineId);
  }

  public void setAlignerParams(String key, String value) {
    AlignerWrapperModuleJNI.AlignerWrapper_setAlignerParams(swigCPtr, this, key, value);
  }

  public void deletePipeline(String workflag) {
    AlignerWrapperModuleJNI.AlignerWrapper_deletePipeline(swigCPtr, this, workflag);
  }

  public void insertPointcloudPartition(String workflag, int offset, String path) {
    AlignerWrapperModuleJNI.AlignerWrapper_insertPointcloudPartition(swigCPtr, this, workflag, offset, path);
  }

  public void insertFisheyePartition(String workflag, int offset, String path) {
    AlignerWrapperModuleJNI.AlignerWrapper_insertFisheyePartition(swigCPtr, this, workflag, offset, path);
  }

  public void insertImuPartition(String workflag, int offset, String path) {
    AlignerWrapperModuleJNI.AlignerWrapper_insertImuPartition(swigCPtr, this, workflag, offset, path);
  }

  /**
   * The callback travels both as its native address, 0 for null, and as the Java object. The other
   * arguments are passed unchanged, and the boolean comes straight from native code.
   */
  public boolean setupIncrementalAlign(String pipelineId, String baseBinPath, String cyclopsBinPath, String pointcloudBinPath, String galoisBinPath, String outputDir, String overrideWorkflag, String externalParams, int mode, RSAlignerWrapperCallback callback) {
    return AlignerWrapperModuleJNI.AlignerWrapper_setupIncrementalAlign(swigCPtr, this, pipelineId, baseBinPath, cyclopsBinPath, pointcloudBinPath, galoisBinPath, outputDir, overrideWorkflag, externalParams, mode, RSAlignerWrapperCallback.getCPtr(callback), callback);
  }

  public int checkFiles(String scanId, String outputPath, String imuPath, String fisheyePath) {
    return AlignerWrapperModuleJNI.AlignerWrapper_checkFiles(swigCPtr, this, scanId, outputPath, imuPath, fisheyePath);
  }

  /**
   * The returned pointer is wrapped without a null check, so a 0 result still gives a non-null
   * AlignResultWrapper whose accessors pass 0; the same holds for every method here that returns
   * AlignResultWrapper.
   */
  public AlignResultWrapper getTransform(String scanIdA, String scanIdB) {
    return new AlignResultWrapper(AlignerWrapperModuleJNI.AlignerWrapper_getTransform(swigCPtr, this, scanIdA, scanIdB), true);
  }

  public AlignResultWrapper getAlignResult(String pipelineId) {
    return new AlignResultWrapper(AlignerWrapperModuleJNI.AlignerWrapper_getAlignResult(swigCPtr, this, pipelineId), true);
  }

  /**
   * inputScans goes as its native address, 0 when null, together with the Java object; the result
   * is owned by the returned wrapper.
   */
  public AlignResultWrapper deleteScan(String pipelineId, String scanId, StdVectorDepthFusionInputScan inputScans) {
    return new AlignResultWrapper(AlignerWrapperModuleJNI.AlignerWrapper_deleteScan(swigCPtr, this, pipelineId, scanId, StdVectorDepthFusionInputScan.getCPtr(inputScans), inputScans), true);
  }

  /**
   * pose is passed as a Java float array; the returned StdVectorString owns its native vector.
   */
  public StdVectorString getTop3Pair(String pipelineId, String scanId, float[] pose, String galoisJsonDir, String cyclopsJsonDir) {
    return new StdVectorString(AlignerWrapperModuleJNI.AlignerWrapper_getTop3Pair(swigCPtr, this, pipelineId, scanId, pose, galoisJsonDir, cyclopsJsonDir), true);
  }

  public String getPairScanId(String pipelineId, String scanId) {
    return AlignerWrapperModuleJNI.AlignerWrapper_getPairScanId(swigCPtr, this, pipelineId, scanId);
  }

  public String getPreviewImage(String scanId) {
    return AlignerWrapperModuleJNI.AlignerWrapper_getPreviewImage(swigCPtr, this, scanId);
  }

  public String getCompressedDepth(String scanId) {
    return AlignerWrapperModuleJNI.AlignerWrapper_getCompressedDepth(swigCPtr, this, scanId);
  }

  public String getColordPointcloud(String scanId) {
    return AlignerWrapperModuleJNI.AlignerWrapper_getColordPointcloud(swigCPtr, this, scanId);
  }

  public String getTerrestrialBacktrace(String scanId) {
    return AlignerWrapperModuleJNI.AlignerWrapper_getTerrestrialBacktrace(swigCPtr, this, scanId);
  }

  public AlignResultWrapper incrementalCyclops(String pipelineId, String scanIdPair, String galoisJsonPath, String galoisLiteJsonPath, String outputPath, String cyclopsJsonPath, StdVectorDepthFusionInputScan inputScans) {
    return new AlignResultWrapper(AlignerWrapperModuleJNI.AlignerWrapper_incrementalCyclops(swigCPtr, this, pipelineId, scanIdPair, galoisJsonPath, galoisLiteJsonPath, outputPath, cyclopsJsonPath, StdVectorDepthFusionInputScan.getCPtr(inputScans), inputScans), true);
  }

  /**
   * Overload carrying baseScans by native address, 0 for null. The shorter overload below calls a
   * separate native entry that takes no base-scan list.
   */
  public AlignResultWrapper incrementalGalois(String pipelineId, String galoisJsonPath, int index, String outputPath, String lastScanId, String nearScanId, String externalMatrixStr, String galoisJsonFileList, boolean enableInternode, boolean enablePointcloud, StdVectorString baseScans) {
    return new AlignResultWrapper(AlignerWrapperModuleJNI.AlignerWrapper_incrementalGalois__SWIG_0(swigCPtr, this, pipelineId, galoisJsonPath, index, outputPath, lastScanId, nearScanId, externalMatrixStr, galoisJsonFileList, enableInternode, enablePointcloud, StdVectorString.getCPtr(baseScans), baseScans), true);
  }

  public AlignResultWrapper incrementalGalois(String pipelineId, String galoisJsonPath, int index, String outputPath, String lastScanId, String nearScanId, String externalMatrixStr, String galoisJsonFileList, boolean enableInternode, boolean enablePointcloud) {
    return new AlignResultWrapper(AlignerWrapperModuleJNI.AlignerWrapper_incrementalGalois__SWIG_1(swigCPtr, this, pipelineId, galoisJsonPath, index, outputPath, lastScanId, nearScanId, externalMatrixStr, galoisJsonFileList, enableInternode, enablePointcloud), true);
  }

  public AlignResultWrapper manualAlignGalois(String pathPointcloudBin, String outputPath, String imuPath, String nearGalois, float[] outputMatrix, boolean enableInternode, boolean enablePointcloudAlign, boolean enablePointcloud) {
    return new AlignResultWrapper(AlignerWrapperModuleJNI.AlignerWrapper_manualAlignGalois(swigCPtr, this, pathPointcloudBin, outputPath, imuPath, nearGalois, outputMatrix, enableInternode, enablePointcloudAlign, enablePointcloud), true);
  }

  /**
   * Two matrices arrive as strings, while output is a float array; baseScans is passed by address,
   * 0 for null, and the result is owned by the returned wrapper.
   */
  public AlignResultWrapper manualAlignCyclops(String endScanId, String endMatrix, String endStartScanId, String startMatrix, String galoisJsonDir, String cyclopsJsonDir, float[] output, boolean enableInternode, boolean enablePointcloudAlign, boolean enablePointcloud, StdVectorDepthFusionInputScan baseScans) {
    return new AlignResultWrapper(AlignerWrapperModuleJNI.AlignerWrapper_manualAlignCyclops(swigCPtr, this, endScanId, endMatrix, endStartScanId, startMatrix, galoisJsonDir, cyclopsJsonDir, output, enableInternode, enablePointcloudAlign, enablePointcloud, StdVectorDepthFusionInputScan.getCPtr(baseScans), baseScans), true);
  }

  /**
   * cameraPoseRaw goes by native address, 0 for null, and the success flag comes from native code.
   */
  public boolean updateMatrix(StdVectorCameraPose cameraPoseRaw, String eventLogDir) {
    return AlignerWrapperModuleJNI.AlignerWrapper_updateMatrix(swigCPtr, this, StdVectorCameraPose.getCPtr(cameraPoseRaw), cameraPoseRaw, eventLogDir);
  }

  /**
   * enableInternode is an int here, whereas the align methods take it as a boolean.
   */
  public boolean pipline(String pipelineId, String pipelineJson, int enableInternode, String configJson) {
    return AlignerWrapperModuleJNI.AlignerWrapper_pipline(swigCPtr, this, pipelineId, pipelineJson, enableInternode, configJson);
  }

  public boolean clearFiles(String logWorkflag, String logDate) {
    return AlignerWrapperModuleJNI.AlignerWrapper_clearFiles(swigCPtr, this, logWorkflag, logDate);
  }

  /**
   * Returns nothing, unlike releaseFileChecker below, which reports a boolean from native code.
   */
  public void releaseAligner(String pipelineId) {
    AlignerWrapperModuleJNI.AlignerWrapper_releaseAligner(swigCPtr, this, pipelineId);
  }

  public boolean releaseFileChecker(String pipelineId) {
    return AlignerWrapperModuleJNI.AlignerWrapper_releaseFileChecker(swigCPtr, this, pipelineId);
  }

  /**
   * Static, so it can be called before any AlignerWrapper exists; the feature flags are ints and
   * the int status comes straight from native code.
   */
  public static int init(String logWorkflag, String logDate, String configJson, int enableInternode, int enablePointcloudAlign, int enablePointcloud, int logLevel) {
    return AlignerWrapperModuleJNI.AlignerWrapper_init(logWorkflag, logDate, configJson, enableInternode, enablePointcloudAlign, enablePointcloud, logLevel);
  }

}
