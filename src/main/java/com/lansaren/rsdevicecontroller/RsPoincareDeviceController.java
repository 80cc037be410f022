/*
 * Wraps a native device controller behind a Java class whose instance methods each forward to a
 * static call in RsDeviceControllerModuleJNI, passing the stored native address and the wrapper
 * itself. Instances come from three constructors: the no-argument one creates and owns a native
 * object, sharedInstance wraps an existing object without owning it, and the raw-address one takes
 * whatever it is given. The ownership flag decides whether delete frees the native object. Delete
 * or finalize zeroes the address, and after that every method passes 0. Request and callback
 * objects are passed as both their address and their Java reference, and their getCPtr turns null
 * into address 0.
 */
package com.lansaren.rsdevicecontroller;

public class RsPoincareDeviceController {
  /**
   * Native object's address; 0 after delete has run, or when the wrapper was built from a 0
   * address.
   */
  private transient long swigCPtr;
  /**
   * True only when this wrapper is responsible for freeing the native object in delete.
   */
  private transient boolean swigCMemOwn;

  public RsPoincareDeviceController(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Static so it can accept null: a null wrapper yields address 0 instead of throwing.
   */
  public static long getCPtr(RsPoincareDeviceController obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Frees an owned native object when the collector reclaims the wrapper even if delete was never
   * called; after an explicit delete it finds the address already 0 and does nothing.
   */
  @Override
  public void finalize() {
    delete();
  }

  /**
   * Synchronized so two threads, or an explicit call racing finalize, cannot both free the same
   * native object.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared before the native free, so a repeated call can never free twice.
        swigCMemOwn = false;
        RsDeviceControllerModuleJNI.delete_RsPoincareDeviceController(swigCPtr);
      }
      // Zeroed even for a non-owning wrapper, which detaches it without touching the native
      // object.
      swigCPtr = 0;
    }
  }

  /**
   * False makes a later delete only detach; true makes it free the native object.
   */
  public void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

  /**
   * Static: it needs no controller instance and passes only the two strings, returning the native
   * int result unchanged.
   */
  static public int syncConvertPointCloudToPly(String document, String absoluteFilePath) {
    return RsDeviceControllerModuleJNI.RsPoincareDeviceController_syncConvertPointCloudToPly(document, absoluteFilePath);
  }

  /**
   * Each call builds a new wrapper not marked as owner, so the shared native object stays in
   * place. A 0 address gives null.
   */
  static public RsPoincareDeviceController sharedInstance() {
    long cPtr = RsDeviceControllerModuleJNI.RsPoincareDeviceController_sharedInstance();
    return (cPtr == 0) ? null : new RsPoincareDeviceController(cPtr, false);
  }

  /**
   * Creates a fresh native controller that this wrapper owns, unlike sharedInstance, so delete or
   * finalize frees it.
   */
  public RsPoincareDeviceController() {
    this(RsDeviceControllerModuleJNI.new_RsPoincareDeviceController(), true);
  }

  /**
   * Passing this alongside the address keeps the wrapper reachable for the whole native call, so
   * finalize cannot free the object mid-call; every method below relies on the same pairing.
   */
  public void connect(String serialNumber) {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_connect(swigCPtr, this, serialNumber);
  }

  public void disconnect() {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_disconnect(swigCPtr, this);
  }

  public int getDeviceBattery() {
    return RsDeviceControllerModuleJNI.RsPoincareDeviceController_getDeviceBattery(swigCPtr, this);
  }

  public String getDeviceNodeName() {
    return RsDeviceControllerModuleJNI.RsPoincareDeviceController_getDeviceNodeName(swigCPtr, this);
  }

  public boolean getIsSupportProductRawData() {
    return RsDeviceControllerModuleJNI.RsPoincareDeviceController_getIsSupportProductRawData(swigCPtr, this);
  }

  public DeviceShootState getShootState() {
    // The native side returns an int, which DeviceShootState.swigToEnum maps to the enum;
    // getConnectState does the same with DeviceConnectState.
    return DeviceShootState.swigToEnum(RsDeviceControllerModuleJNI.RsPoincareDeviceController_getShootState(swigCPtr, this));
  }

  public DeviceConnectState getConnectState() {
    return DeviceConnectState.swigToEnum(RsDeviceControllerModuleJNI.RsPoincareDeviceController_getConnectState(swigCPtr, this));
  }

  public DeviceWifiInfo getDeviceWifiInfo() {
    // Wraps the returned address as owned, so the DeviceWifiInfo frees it on its own delete or
    // finalize; getShootContext does the same for DeviceShootScanContext.
    return new DeviceWifiInfo(RsDeviceControllerModuleJNI.RsPoincareDeviceController_getDeviceWifiInfo(swigCPtr, this), true);
  }

  public DeviceShootScanContext getShootContext() {
    return new DeviceShootScanContext(RsDeviceControllerModuleJNI.RsPoincareDeviceController_getShootContext(swigCPtr, this), true);
  }

  public void reactive() {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_reactive(swigCPtr, this);
  }

  public void rebootDevice() {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_rebootDevice(swigCPtr, this);
  }

  public void finishScan(String parameter) {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_finishScan(swigCPtr, this, parameter);
  }

  public void startShootScan(DeviceShootScanRequest request) {
    // The request crosses as its address plus the object, and a null request sends address 0.
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_startShootScan(swigCPtr, this, DeviceShootScanRequest.getCPtr(request), request);
  }

  public void requestAutoUpdateStatus(RsApiJsonCallback jsonCallback) {
    // Returns nothing; any result is left to the callback, and a null callback is sent as address
    // 0.
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_requestAutoUpdateStatus(swigCPtr, this, RsApiJsonCallback.getCPtr(jsonCallback), jsonCallback);
  }

  public void requestSystemLogList(RsApiJsonCallback jsonCallback) {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_requestSystemLogList(swigCPtr, this, RsApiJsonCallback.getCPtr(jsonCallback), jsonCallback);
  }

  public void requestSystemRpkgList(RsApiJsonCallback jsonCallback) {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_requestSystemRpkgList(swigCPtr, this, RsApiJsonCallback.getCPtr(jsonCallback), jsonCallback);
  }

  public void requestToConfirmAutoUpdate(String updateVersion, RsApiJsonCallback jsonCallback) {
    // Passes the version string unchanged, ahead of the callback.
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_requestToConfirmAutoUpdate(swigCPtr, this, updateVersion, RsApiJsonCallback.getCPtr(jsonCallback), jsonCallback);
  }

  public void downloadFile(RsFileDownloadRequest file, RsFileDownloadCallback callback) {
    // Both the download request and its callback cross as address plus object; stopDownloadFile
    // takes only the device-side path string.
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_downloadFile(swigCPtr, this, RsFileDownloadRequest.getCPtr(file), file, RsFileDownloadCallback.getCPtr(callback), callback);
  }

  public void stopDownloadFile(String deviceFilePath) {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_stopDownloadFile(swigCPtr, this, deviceFilePath);
  }

  public void checkAndDownloadAllProductFiles(String scanId, String deviceFilePath, String localFilePath, RsFileDownloadCallback callback) {
    // The scan id and both paths are passed unchanged; only the callback is turned into an
    // address.
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_checkAndDownloadAllProductFiles(swigCPtr, this, scanId, deviceFilePath, localFilePath, RsFileDownloadCallback.getCPtr(callback), callback);
  }

  public void downloadScanCloudPreview(String scanId, String localPlyPath, RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_downloadScanCloudPreview(swigCPtr, this, scanId, localPlyPath, RsApiJsonCallback.getCPtr(callback), callback);
  }

  public void requestUpdatePackage(String updatePackageURL, RsFileDownloadCallback callback) {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_requestUpdatePackage(swigCPtr, this, updatePackageURL, RsFileDownloadCallback.getCPtr(callback), callback);
  }

  public void requestPointCloudSliceIndex(String scanId, String profileId, RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_requestPointCloudSliceIndex(swigCPtr, this, scanId, profileId, RsApiJsonCallback.getCPtr(callback), callback);
  }

  public void requestPointCloudSlice(String scanId, String profileId, RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_requestPointCloudSlice(swigCPtr, this, scanId, profileId, RsApiJsonCallback.getCPtr(callback), callback);
  }

  public void requestFullTrack(String scanId, RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_requestFullTrack(swigCPtr, this, scanId, RsApiJsonCallback.getCPtr(callback), callback);
  }

  public void addAnchorPoint(String scanId, String timestamp, RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_addAnchorPoint(swigCPtr, this, scanId, timestamp, RsApiJsonCallback.getCPtr(callback), callback);
  }

  public void setConnectStateCallback(RsDeviceConnectStateCallback callback) {
    // Takes a single callback, while addConnectStateCallback and removeConnectStateCallback work
    // under an identifier string, and removal needs only that identifier.
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_setConnectStateCallback(swigCPtr, this, RsDeviceConnectStateCallback.getCPtr(callback), callback);
  }

  public void setShootStateCallback(RsDeviceShootStateCallback callback) {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_setShootStateCallback(swigCPtr, this, RsDeviceShootStateCallback.getCPtr(callback), callback);
  }

  public void addConnectStateCallback(String identifier, RsDeviceConnectStateCallback callback) {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_addConnectStateCallback(swigCPtr, this, identifier, RsDeviceConnectStateCallback.getCPtr(callback), callback);
  }

  public void removeConnectStateCallback(String identifier) {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_removeConnectStateCallback(swigCPtr, this, identifier);
  }

  public void downLogFile(String localFileTarget, String devicePath, RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_downLogFile(swigCPtr, this, localFileTarget, devicePath, RsApiJsonCallback.getCPtr(callback), callback);
  }

  public void requestDeviceWifiInfo(RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_requestDeviceWifiInfo(swigCPtr, this, RsApiJsonCallback.getCPtr(callback), callback);
  }

  public void requestDeviceConnectWifi(String ssid, String pwd, RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_requestDeviceConnectWifi(swigCPtr, this, ssid, pwd, RsApiJsonCallback.getCPtr(callback), callback);
  }

  public void requestSetUpdateUrl(String url, MapSS data, RsApiJsonCallback callback) {
    // The MapSS argument crosses as its native address plus object, with null giving 0.
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_requestSetUpdateUrl(swigCPtr, this, url, MapSS.getCPtr(data), data, RsApiJsonCallback.getCPtr(callback), callback);
  }

  public void fetchDeviceStorageInfo(RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_fetchDeviceStorageInfo(swigCPtr, this, RsApiJsonCallback.getCPtr(callback), callback);
  }

  public void requestDeviceScanList(RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_requestDeviceScanList(swigCPtr, this, RsApiJsonCallback.getCPtr(callback), callback);
  }

  public void requestDeviceScanUpdateMeta(String scanId, String metaData, RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_requestDeviceScanUpdateMeta(swigCPtr, this, scanId, metaData, RsApiJsonCallback.getCPtr(callback), callback);
  }

  public void requestDeviceScanUploadState(String scanId, RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_requestDeviceScanUploadState(swigCPtr, this, scanId, RsApiJsonCallback.getCPtr(callback), callback);
  }

  public void requestResumeScanUpload(String scanId, String uploadId, String srcOSSSpace, String size, RsApiJsonCallback callback) {
    // All four upload values, size included, are passed as strings.
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_requestResumeScanUpload(swigCPtr, this, scanId, uploadId, srcOSSSpace, size, RsApiJsonCallback.getCPtr(callback), callback);
  }

  public void requestDeviceScanRemove(String scanId, RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_requestDeviceScanRemove(swigCPtr, this, scanId, RsApiJsonCallback.getCPtr(callback), callback);
  }

  public void startCloseupPhotoPreview(DeviceCloseupPhotoPreviewRequest request) {
    // Pairs with stopCloseupPhotoPreview, which takes no argument.
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_startCloseupPhotoPreview(swigCPtr, this, DeviceCloseupPhotoPreviewRequest.getCPtr(request), request);
  }

  public void stopCloseupPhotoPreview() {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_stopCloseupPhotoPreview(swigCPtr, this);
  }

  public void requestCloseupPhotoCapture(DeviceCloseupPhotoCaptureRequest request) {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_requestCloseupPhotoCapture(swigCPtr, this, DeviceCloseupPhotoCaptureRequest.getCPtr(request), request);
  }

  public void setCloseupPhotoStateCallback(RsDeviceCloseupPhotoStateCallback callback) {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_setCloseupPhotoStateCallback(swigCPtr, this, RsDeviceCloseupPhotoStateCallback.getCPtr(callback), callback);
  }

  public void syncHandleCloseupPhoto() {
    // Takes no scan id, unlike syncHandleCloseupPhotoCallback, which adds one plus a callback.
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_syncHandleCloseupPhoto(swigCPtr, this);
  }

  public void resumeScan(DeviceResumeScanRequest request) {
    // The resume request crosses as address plus object, like startShootScan.
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_resumeScan(swigCPtr, this, DeviceResumeScanRequest.getCPtr(request), request);
  }

  public void deleteLogFile(String localFilePath, RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_deleteLogFile(swigCPtr, this, localFilePath, RsApiJsonCallback.getCPtr(callback), callback);
  }

  public void setHandleCloseupPhotoStateCallback(RsHandleCloseupPhotoStateCallback callback) {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_setHandleCloseupPhotoStateCallback(swigCPtr, this, RsHandleCloseupPhotoStateCallback.getCPtr(callback), callback);
  }

  public void checkHandleCloseupPhotoNotSync(String scanId, RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_checkHandleCloseupPhotoNotSync(swigCPtr, this, scanId, RsApiJsonCallback.getCPtr(callback), callback);
  }

  public void syncHandleCloseupPhotoCallback(String scanId, RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsPoincareDeviceController_syncHandleCloseupPhotoCallback(swigCPtr, this, scanId, RsApiJsonCallback.getCPtr(callback), callback);
  }

}
