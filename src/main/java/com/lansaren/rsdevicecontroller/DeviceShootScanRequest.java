/*
 * Wraps a scan request that lives behind a long handle and exposes its fields (ids, output paths,
 * upload endpoints, flags) as getter and setter pairs that pass the handle to
 * RsDeviceControllerModuleJNI. The wrapper may or may not own the handle. The no-argument
 * constructor creates a new request and owns it, while the two-argument constructor adopts an
 * existing handle with whatever ownership the caller states. delete, finalize and swigRelease
 * share the handle and the ownership flag. Once the handle is cleared, every field call passes a
 * zero handle.
 */
package com.lansaren.rsdevicecontroller;

public class DeviceShootScanRequest {
  /**
   * Handle of the wrapped request. Zero means there is none, either because it was never set or
   * because delete cleared it. It is transient, so Java serialization skips it.
   */
  private transient long swigCPtr;
  /**
   * When true, delete frees the request through delete_DeviceShootScanRequest. When false, delete
   * only forgets the handle.
   */
  public transient boolean swigCMemOwn;

  public DeviceShootScanRequest(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Handle accessor that accepts null: a null wrapper yields 0, so callers can pass an absent
   * request as a zero handle.
   */
  public static long getCPtr(DeviceShootScanRequest obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Gives the handle to the caller and leaves this wrapper empty. Ownership is cleared before
   * delete runs, so delete only zeroes the field and does not free the request. A null wrapper
   * returns 0. A wrapper that does not own its handle throws rather than handing over memory it
   * cannot release.
   */
  public static long swigRelease(DeviceShootScanRequest obj) {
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

  @SuppressWarnings("deprecation")
  public void finalize() {
    delete();
  }

  /**
   * Synchronized and idempotent. Ownership is cleared before the free call and the handle is
   * zeroed after it, so a second delete, or finalize after an explicit delete, does nothing. A
   * non-owning wrapper just forgets the handle.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RsDeviceControllerModuleJNI.delete_DeviceShootScanRequest(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String getCertificateFilePath() {
    return RsDeviceControllerModuleJNI.DeviceShootScanRequest_certificateFilePath_get(swigCPtr, this);
  }

  /**
   * The color mode is a plain int and is passed through unchecked on this side; setColorMode does
   * the same.
   */
  public int getColorMode() {
    return RsDeviceControllerModuleJNI.DeviceShootScanRequest_colorMode_get(swigCPtr, this);
  }

  public boolean getIsRtkOn() {
    return RsDeviceControllerModuleJNI.DeviceShootScanRequest_isRtkOn_get(swigCPtr, this);
  }

  public String getMetaJsonStr() {
    return RsDeviceControllerModuleJNI.DeviceShootScanRequest_metaJsonStr_get(swigCPtr, this);
  }

  public String getPointCloudSavePath() {
    return RsDeviceControllerModuleJNI.DeviceShootScanRequest_pointCloudSavePath_get(swigCPtr, this);
  }

  public String getProductFilesSaveDirPath() {
    return RsDeviceControllerModuleJNI.DeviceShootScanRequest_productFilesSaveDirPath_get(swigCPtr, this);
  }

  public String getProductIndexJsonSavePath() {
    return RsDeviceControllerModuleJNI.DeviceShootScanRequest_productIndexJsonSavePath_get(swigCPtr, this);
  }

  public String getScanId() {
    return RsDeviceControllerModuleJNI.DeviceShootScanRequest_scanId_get(swigCPtr, this);
  }

  public String getStructureJsonSavePath() {
    return RsDeviceControllerModuleJNI.DeviceShootScanRequest_structureJsonSavePath_get(swigCPtr, this);
  }

  public String getTrajectorySavePath() {
    return RsDeviceControllerModuleJNI.DeviceShootScanRequest_trajectorySavePath_get(swigCPtr, this);
  }

  public String getUploadDbVersion() {
    return RsDeviceControllerModuleJNI.DeviceShootScanRequest_uploadDbVersion_get(swigCPtr, this);
  }

  public String getUploadReportURL() {
    return RsDeviceControllerModuleJNI.DeviceShootScanRequest_uploadReportURL_get(swigCPtr, this);
  }

  public String getUploadTokenUrl() {
    return RsDeviceControllerModuleJNI.DeviceShootScanRequest_uploadTokenUrl_get(swigCPtr, this);
  }

  public void setCertificateFilePath(String value) {
    RsDeviceControllerModuleJNI.DeviceShootScanRequest_certificateFilePath_set(swigCPtr, this, value);
  }

  public void setColorMode(int value) {
    RsDeviceControllerModuleJNI.DeviceShootScanRequest_colorMode_set(swigCPtr, this, value);
  }

  public void setIsRtkOn(boolean value) {
    RsDeviceControllerModuleJNI.DeviceShootScanRequest_isRtkOn_set(swigCPtr, this, value);
  }

  public void setMetaJsonStr(String value) {
    RsDeviceControllerModuleJNI.DeviceShootScanRequest_metaJsonStr_set(swigCPtr, this, value);
  }

  public void setPointCloudSavePath(String value) {
    RsDeviceControllerModuleJNI.DeviceShootScanRequest_pointCloudSavePath_set(swigCPtr, this, value);
  }

  public void setProductFilesSaveDirPath(String value) {
    RsDeviceControllerModuleJNI.DeviceShootScanRequest_productFilesSaveDirPath_set(swigCPtr, this, value);
  }

  public void setProductIndexJsonSavePath(String value) {
    RsDeviceControllerModuleJNI.DeviceShootScanRequest_productIndexJsonSavePath_set(swigCPtr, this, value);
  }

  public void setScanId(String value) {
    RsDeviceControllerModuleJNI.DeviceShootScanRequest_scanId_set(swigCPtr, this, value);
  }

  public void setStructureJsonSavePath(String value) {
    RsDeviceControllerModuleJNI.DeviceShootScanRequest_structureJsonSavePath_set(swigCPtr, this, value);
  }

  public void setTrajectorySavePath(String value) {
    RsDeviceControllerModuleJNI.DeviceShootScanRequest_trajectorySavePath_set(swigCPtr, this, value);
  }

  public void setUploadDbVersion(String value) {
    RsDeviceControllerModuleJNI.DeviceShootScanRequest_uploadDbVersion_set(swigCPtr, this, value);
  }

  public void setUploadReportURL(String value) {
    RsDeviceControllerModuleJNI.DeviceShootScanRequest_uploadReportURL_set(swigCPtr, this, value);
  }

  public void setUploadTokenUrl(String value) {
    RsDeviceControllerModuleJNI.DeviceShootScanRequest_uploadTokenUrl_set(swigCPtr, this, value);
  }

  /**
   * Creates a fresh request and owns it, so delete or finalization frees it.
   */
  public DeviceShootScanRequest() {
    this(RsDeviceControllerModuleJNI.new_DeviceShootScanRequest(), true);
  }

}
