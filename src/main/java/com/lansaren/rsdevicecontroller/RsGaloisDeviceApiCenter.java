/*
 * Java handle on a native device-control object, which it reaches either as a new owned instance
 * or through sharedInstance(). Each request method passes the native address, this wrapper, its
 * string or int arguments and each callback's native address plus the callback object to one JNI
 * entry point. None returns a value, so replies reach Java only through the supplied callback.
 * Ownership is tracked by one flag that delete(), finalize() and swigSetCMemOwn() share.
 */
package com.lansaren.rsdevicecontroller;

public class RsGaloisDeviceApiCenter {
  /**
   * True only when this wrapper must free the native object; wrappers from sharedInstance() start
   * false.
   */
  private transient boolean swigCMemOwn;
  
  /**
   * Native object address, or 0 once delete() has run.
   */
  private transient long swigCPtr;
  
  public RsGaloisDeviceApiCenter(long swigCPtr, boolean swigCMemOwn) {
    this.swigCMemOwn = swigCMemOwn;
    this.swigCPtr = swigCPtr;
  }
  
  /**
   * Null maps to 0, which lets other wrappers pass a missing device object as a null pointer.
   */
  public static long getCPtr(RsGaloisDeviceApiCenter center) {
    long l;
    if (center == null) {
      l = 0L;
    } else {
      l = center.swigCPtr;
    } 
    return l;
  }
  
  /**
   * Returns null when native code yields address 0, so callers must check. Each call builds a new
   * wrapper not marked as owner, so its delete() or finalizer only zeroes the pointer and leaves
   * the shared native object in place.
   */
  public static RsGaloisDeviceApiCenter sharedInstance() {
    long l = RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_sharedInstance();
    RsGaloisDeviceApiCenter center;
    if (l == 0L) {
      center = null;
    } else {
      center = new RsGaloisDeviceApiCenter(l, false);
    } 
    return center;
  }
  
  /**
   * Each request passes both the callback's native address and the callback object; a null
   * callback becomes address 0. Passing the Java objects keeps them reachable for the duration of
   * the native call.
   */
  public void camColorInfo(RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_camColorInfo(this.swigCPtr, this, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  public void camColorLensCap(RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_camColorLensCap(this.swigCPtr, this, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  public void camDepthInfo(RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_camDepthInfo(this.swigCPtr, this, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  public void cameraLogRotate(RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_cameraLogRotate(this.swigCPtr, this, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  /**
   * The string argument is forwarded unchanged; any parsing or validation happens on the native
   * side.
   */
  public void cancelShootScan(String param, RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_cancelShootScan(this.swigCPtr, this, param, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  public void changeBlindShootingParameters(String param, RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_changeBlindShootingParameters(this.swigCPtr, this, param, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  public void checkBattery(RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_checkBattery(this.swigCPtr, this, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  public void checkScanStatus(String param, RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_checkScanStatus(this.swigCPtr, this, param, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  public void configCountryGet(RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_configCountryGet(this.swigCPtr, this, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  public void configCountryList(RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_configCountryList(this.swigCPtr, this, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  public void configCountrySet(String country, RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_configCountrySet(this.swigCPtr, this, country, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  public void configWifiChannelGet(RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_configWifiChannelGet(this.swigCPtr, this, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  public void configWifiChannelListGet(RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_configWifiChannelListGet(this.swigCPtr, this, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  public void configWifiChannelSet(String channel, RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_configWifiChannelSet(this.swigCPtr, this, channel, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  public void configWifiModeGet(RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_configWifiModeGet(this.swigCPtr, this, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  public void configWifiModeListGet(RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_configWifiModeListGet(this.swigCPtr, this, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  public void configWifiModeSet(String mode, RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_configWifiModeSet(this.swigCPtr, this, mode, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  /**
   * For an unowned wrapper, such as one from sharedInstance(), this only zeroes the pointer; the
   * native object is freed only when the flag is true, and the flag is cleared first so a repeat
   * call frees nothing.
   */
  public synchronized void delete() {
    long l = this.swigCPtr;
    if (l != 0L) {
      if (this.swigCMemOwn) {
        this.swigCMemOwn = false;
        RsDeviceControllerModuleJNI.delete_RsGaloisDeviceApiCenter(l);
      } 
      this.swigCPtr = 0L;
    } 
  }
  
  public void deleteLogFile(String logFile, RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_deleteLogFile(this.swigCPtr, this, logFile, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  public void downLogFile(String param1, String param2, RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_downLogFile(this.swigCPtr, this, param1, param2, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  /**
   * Unlike most requests, this one reports through RsFileDownloadCallback rather than
   * RsApiJsonCallback.
   */
  public void downloadFile(String param1, String param2, String param3, RsFileDownloadCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_downloadFile(this.swigCPtr, this, param1, param2, param3, RsFileDownloadCallback.getCPtr(callback), callback);
  }
  
  /**
   * Two separate JSON callbacks are forwarded, each with its own address; either may be null,
   * giving address 0 for that one.
   */
  public void downloadFileWithKey(String param1, String param2, RsApiJsonCallback firstCallback, RsApiJsonCallback secondCallback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_downloadFileWithKey(this.swigCPtr, this, param1, param2, RsApiJsonCallback.getCPtr(firstCallback), firstCallback, RsApiJsonCallback.getCPtr(secondCallback), secondCallback);
  }
  
  /**
   * Routes garbage collection through delete(), so the same ownership rule decides whether native
   * memory is freed.
   */
  @Override
  public void finalize() {
    delete();
  }
  
  /**
   * Also reports through RsFileDownloadCallback, with two string arguments forwarded as given.
   */
  public void firmwareUpdateCameraPackage(String param1, String param2, RsFileDownloadCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_firmwareUpdateCameraPackage(this.swigCPtr, this, param1, param2, RsFileDownloadCallback.getCPtr(callback), callback);
  }
  
  public void getEdgeMaskPng(RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_getEdgeMaskPng(this.swigCPtr, this, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  public void getStructureJson(RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_getStructureJson(this.swigCPtr, this, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  public void purgeScan(String param, RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_purgeScan(this.swigCPtr, this, param, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  /**
   * The int is forwarded without any range check on the Java side.
   */
  public void purgeScansBeforeDay(int day, RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_purgeScansBeforeDay(this.swigCPtr, this, day, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  public void reboot(RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_reboot(this.swigCPtr, this, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  public void requestBuildShootList(RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_requestBuildShootList(this.swigCPtr, this, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  public void requestProductIndex(String param, RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_requestProductIndex(this.swigCPtr, this, param, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  public void requestSystemLogList(RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_requestSystemLogList(this.swigCPtr, this, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  public void scanAbility(RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_scanAbility(this.swigCPtr, this, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  /**
   * Takes no callback, so nothing comes back to Java from this call.
   */
  public void setWifiName(String wifiName) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_setWifiName(this.swigCPtr, this, wifiName);
  }
  
  public void startListenEvent(RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_startListenEvent(this.swigCPtr, this, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  public void startListenPointCloud(RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_startListenPointCloud(this.swigCPtr, this, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  public void startShootScan(String param1, String param2, String param3, RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_startShootScan(this.swigCPtr, this, param1, param2, param3, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  /**
   * Takes no callback, unlike startListenEvent; only the native address and this wrapper are
   * passed.
   */
  public void stopListenEvent() {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_stopListenEvent(this.swigCPtr, this);
  }
  
  public void stopListenPointCloud() {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_stopListenPointCloud(this.swigCPtr, this);
  }
  
  /**
   * Changes only the Java flag. Setting it true on a wrapper from sharedInstance() would make its
   * delete() or finalizer free the object sharedInstance() hands out.
   */
  public void swigSetCMemOwn(boolean swigCMemOwn) {
    this.swigCMemOwn = swigCMemOwn;
  }
  
  public void systemInfo(RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_systemInfo(this.swigCPtr, this, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  public void systemRpkgList(RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_systemRpkgList(this.swigCPtr, this, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  public void systemStatus(RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_systemStatus(this.swigCPtr, this, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  public void tryTestDownloadFileExist(String param1, String param2, RsApiJsonCallback callback) {
    RsDeviceControllerModuleJNI.RsGaloisDeviceApiCenter_tryTestDownloadFileExist(this.swigCPtr, this, param1, param2, RsApiJsonCallback.getCPtr(callback), callback);
  }
  
  /**
   * Allocates a new native object and marks this wrapper as its owner.
   */
  public RsGaloisDeviceApiCenter() {
    this(RsDeviceControllerModuleJNI.new_RsGaloisDeviceApiCenter(), true);
  }
}
