/*
 * Bridges Java code and a native device-controller library through JNI in both directions. The
 * static SwigDirector_ methods at the top are entered from native code. Each one turns raw native
 * addresses into proxy objects and native integers into Java enums, then calls the matching method
 * on the Java handler passed as jself. The native declarations below carry calls the other way.
 * Most take a native object address followed by the Java proxy for it, and they return primitives,
 * Strings or further addresses. The class keeps no state of its own; its static initializer runs
 * swig_module_init once, so the native library must be loaded before the class is first used.
 */
package com.lansaren.rsdevicecontroller;

/**
 * Every member is static, so nothing here holds per-object state: object identity lives entirely
 * in the native addresses passed in and out. Names follow a Type_member pattern. Struct fields use
 * _set and _get, native lifetime uses new_ and delete_, and a SwigExplicit suffix marks calls that
 * skip Java overrides.
 */
public class RsDeviceControllerModuleJNI {
  /**
   * Upcall for RsApiJsonCallback. The boolean, String, int and String already arrive as plain Java
   * values, so nothing is wrapped and they reach onResponse in the order received. This is the
   * only upcall in the class for this callback type, so every request method below that takes an
   * RsApiJsonCallback can only report back to a Java override through here.
   */
  public static void SwigDirector_RsApiJsonCallback_onResponse(RsApiJsonCallback jself, boolean jarg1, String jarg2, int jarg3, String jarg4) {
    jself.onResponse(jarg1, jarg2, jarg3, jarg4);
  }
  /**
   * A new DeviceCloseupPhotoContext is built around jarg1 on every call. A handler therefore gets
   * a different Java object each time, even for the same native context, and must compare contexts
   * by field values rather than with ==. The true argument is the SWIG ownership flag for the new
   * proxy.
   */
  public static void SwigDirector_RsDeviceCloseupPhotoStateCallback_closeupPhotoPreviewFrameArrived(RsDeviceCloseupPhotoStateCallback jself, long jarg1, int jarg2) {
    jself.closeupPhotoPreviewFrameArrived(new DeviceCloseupPhotoContext(jarg1, true), jarg2);
  }
  /**
   * Both state integers pass through DeviceCloseupPhotoCaptureState.swigToEnum. In SWIG's enum
   * pattern, that method throws IllegalArgumentException for a value no constant matches, so an
   * unmatched native state ends this upcall with an exception before the handler runs. The
   * trailing int and String pass through unconverted.
   */
  public static void SwigDirector_RsDeviceCloseupPhotoStateCallback_closeupPhotoStateCaptureChanged(RsDeviceCloseupPhotoStateCallback jself, long jarg1, int jarg2, int jarg3, int jarg4, String jarg5) {
    jself.closeupPhotoStateCaptureChanged(new DeviceCloseupPhotoContext(jarg1, true), DeviceCloseupPhotoCaptureState.swigToEnum(jarg2), DeviceCloseupPhotoCaptureState.swigToEnum(jarg3), jarg4, jarg5);
  }
  /**
   * Same layout as the capture upcall above, but it decodes with DeviceCloseupPhotoPreviewState.
   * Preview and capture states therefore stay separate Java types even though both cross the
   * bridge as plain ints.
   */
  public static void SwigDirector_RsDeviceCloseupPhotoStateCallback_closeupPhotoStatePreviewChanged(RsDeviceCloseupPhotoStateCallback jself, long jarg1, int jarg2, int jarg3, int jarg4, String jarg5) {
    jself.closeupPhotoStatePreviewChanged(new DeviceCloseupPhotoContext(jarg1, true), DeviceCloseupPhotoPreviewState.swigToEnum(jarg2), DeviceCloseupPhotoPreviewState.swigToEnum(jarg3), jarg4, jarg5);
  }
  /**
   * This is the only upcall that checks for a zero address. When jarg1 is 0 the handler receives
   * null instead of a DeviceInfo, so connectStateChanged implementations must accept a null
   * device. For example, jarg1 = 0 with two valid state codes still reaches the handler, with null
   * as its first argument and both states decoded.
   */
  public static void SwigDirector_RsDeviceConnectStateCallback_connectStateChanged(RsDeviceConnectStateCallback jself, long jarg1, int jarg2, int jarg3, int jarg4, String jarg5) {
    jself.connectStateChanged((jarg1 == 0) ? null : new DeviceInfo(jarg1, true), DeviceConnectState.swigToEnum(jarg2), DeviceConnectState.swigToEnum(jarg3), jarg4, jarg5);
  }
  /**
   * The int and the first three longs reach deviceVolatilityInfoChanged as plain numbers. Only the
   * last long, jarg5, is treated as an address and wrapped in a DeviceWifiInfo.
   */
  public static void SwigDirector_RsDeviceConnectStateCallback_deviceVolatilityInfoChanged(RsDeviceConnectStateCallback jself, int jarg1, long jarg2, long jarg3, long jarg4, long jarg5) {
    jself.deviceVolatilityInfoChanged(jarg1, jarg2, jarg3, jarg4, new DeviceWifiInfo(jarg5, true));
  }
  /**
   * This is the only upcall that returns a value to native code. The Java handler supplies a
   * DownloadedHandleCloseupConfig, and getCPtr converts it back into the native address the caller
   * reads. If that proxy owns its native memory, it has to stay reachable for as long as native
   * code keeps using the address.
   */
  public static long SwigDirector_RsDeviceShootStateCallback_getDownloadedHandleCloseupConfig(RsDeviceShootStateCallback jself) {
    return DownloadedHandleCloseupConfig.getCPtr(jself.getDownloadedHandleCloseupConfig());
  }
  /**
   * jarg2 becomes a FloatVector proxy, while jarg3 already arrives as a Java byte array. The
   * handler therefore gets a native-backed container and a Java-heap array in the same call,
   * alongside a new DeviceShootScanContext built from jarg1.
   */
  public static void SwigDirector_RsDeviceShootStateCallback_onReceivePointCloud(RsDeviceShootStateCallback jself, long jarg1, long jarg2, byte[] jarg3) {
    jself.onReceivePointCloud(new DeviceShootScanContext(jarg1, true), new FloatVector(jarg2, true), jarg3);
  }
  /**
   * Unlike onReceivePointCloud, this upcall does not wrap jarg2 or jarg3. The handler receives
   * them as bare longs with no proxy around them and must interpret them itself.
   */
  public static void SwigDirector_RsDeviceShootStateCallback_onReceivePointCloudNativeMemory(RsDeviceShootStateCallback jself, long jarg1, long jarg2, long jarg3) {
    jself.onReceivePointCloudNativeMemory(new DeviceShootScanContext(jarg1, true), jarg2, jarg3);
  }
  /**
   * Trajectory counterpart of onReceivePointCloud. The sequence is wrapped as an Int64Vector, so
   * each element reads as a Java long.
   */
  public static void SwigDirector_RsDeviceShootStateCallback_onReceiveTrajectory(RsDeviceShootStateCallback jself, long jarg1, long jarg2, byte[] jarg3) {
    jself.onReceiveTrajectory(new DeviceShootScanContext(jarg1, true), new Int64Vector(jarg2, true), jarg3);
  }
  /**
   * As in the point-cloud native-memory variant, jarg2 and jarg3 stay raw longs; only the context
   * address is wrapped.
   */
  public static void SwigDirector_RsDeviceShootStateCallback_onReceiveTrajectoryNativeMemory(RsDeviceShootStateCallback jself, long jarg1, long jarg2, long jarg3) {
    jself.onReceiveTrajectoryNativeMemory(new DeviceShootScanContext(jarg1, true), jarg2, jarg3);
  }
  /**
   * Wraps jarg1 as a DeviceResumeScanRequest rather than a DeviceShootScanContext, so this handler
   * gets a request object where the other shoot upcalls get a context. Both state ints are decoded
   * with DeviceResumeState.swigToEnum.
   */
  public static void SwigDirector_RsDeviceShootStateCallback_resumeStateChagned(RsDeviceShootStateCallback jself, long jarg1, int jarg2, int jarg3, int jarg4, String jarg5) {
    jself.resumeStateChagned(new DeviceResumeScanRequest(jarg1, true), DeviceResumeState.swigToEnum(jarg2), DeviceResumeState.swigToEnum(jarg3), jarg4, jarg5);
  }
  /**
   * Main shoot-state upcall. The context is wrapped, the two ints become DeviceShootState
   * constants through swigToEnum, and the trailing int and String pass unchanged. This matches the
   * layout of the closeup and connect state upcalls above.
   */
  public static void SwigDirector_RsDeviceShootStateCallback_shootStateChanged(RsDeviceShootStateCallback jself, long jarg1, int jarg2, int jarg3, int jarg4, String jarg5) {
    jself.shootStateChanged(new DeviceShootScanContext(jarg1, true), DeviceShootState.swigToEnum(jarg2), DeviceShootState.swigToEnum(jarg3), jarg4, jarg5);
  }
  /**
   * Only the context is wrapped. The boolean, both longs and the String are passed as received, so
   * jarg3 and jarg5 reach the handler as numbers, not as proxies.
   */
  public static void SwigDirector_RsDeviceShootStateCallback_shootingDownloadProductFileCompletion(RsDeviceShootStateCallback jself, long jarg1, boolean jarg2, long jarg3, String jarg4, long jarg5) {
    jself.shootingDownloadProductFileCompletion(new DeviceShootScanContext(jarg1, true), jarg2, jarg3, jarg4, jarg5);
  }
  /**
   * Forwards the int and String without enum conversion, so the int reaches shootingNotFailedError
   * as a raw code next to the wrapped context.
   */
  public static void SwigDirector_RsDeviceShootStateCallback_shootingNotFailedError(RsDeviceShootStateCallback jself, long jarg1, int jarg2, String jarg3) {
    jself.shootingNotFailedError(new DeviceShootScanContext(jarg1, true), jarg2, jarg3);
  }
  /**
   * Forwards a single int after wrapping the context. Nothing here checks its range, so any bounds
   * on the value come only from the native caller.
   */
  public static void SwigDirector_RsDeviceShootStateCallback_shootingProgressChanged(RsDeviceShootStateCallback jself, long jarg1, int jarg2) {
    jself.shootingProgressChanged(new DeviceShootScanContext(jarg1, true), jarg2);
  }
  /**
   * Completion upcall for file downloads: jarg1 is wrapped in a new RsFileDownloadContext, and the
   * boolean, int and String pass through. The start, progress and completion upcalls each wrap
   * their address separately, so a handler that links these events must compare field values such
   * as the request key, not object identity.
   */
  public static void SwigDirector_RsFileDownloadCallback_fileDownloadCompletion(RsFileDownloadCallback jself, long jarg1, boolean jarg2, int jarg3, String jarg4) {
    jself.fileDownloadCompletion(new RsFileDownloadContext(jarg1, true), jarg2, jarg3, jarg4);
  }
  /**
   * Both longs reach fileDownloadProgress exactly as received. No check or arithmetic is done on
   * them here, so any conversion, such as into a fraction, is up to the handler.
   */
  public static void SwigDirector_RsFileDownloadCallback_fileDownloadProgress(RsFileDownloadCallback jself, long jarg1, long jarg2, long jarg3) {
    jself.fileDownloadProgress(new RsFileDownloadContext(jarg1, true), jarg2, jarg3);
  }
  /**
   * Passes only the wrapped context. Anything the handler learns about the download comes from
   * that context's request, downloadedSize and serviceFileInfo accessors declared further down.
   */
  public static void SwigDirector_RsFileDownloadCallback_fileDownloadStart(RsFileDownloadCallback jself, long jarg1) {
    jself.fileDownloadStart(new RsFileDownloadContext(jarg1, true));
  }
  /**
   * Both ints are decoded with HandleCloseupPhotoState.swigToEnum. Unlike the other state upcalls,
   * there is no trailing int or message, so the handler receives only the context and the two
   * states.
   */
  public static void SwigDirector_RsHandleCloseupPhotoStateCallback_closeupPhotoSynchronizedResult(RsHandleCloseupPhotoStateCallback jself, long jarg1, int jarg2, int jarg3) {
    jself.closeupPhotoSynchronizedResult(new HandleCloseupPhotoContext(jarg1, true), HandleCloseupPhotoState.swigToEnum(jarg2), HandleCloseupPhotoState.swigToEnum(jarg3));
  }
  /**
   * Log upcall. The int and the String pass straight to onLog with no enum conversion, so the
   * handler sees the raw numeric value.
   */
  public static void SwigDirector_RsdbLogCallback_onLog(RsdbLogCallback jself, int jarg1, String jarg2) {
    jself.onLog(jarg1, jarg2);
  }
  /**
   * In every instance accessor, the first long is the native address of the object and the next
   * parameter is its Java proxy. By SWIG's convention, the proxy is passed so it stays reachable,
   * and cannot be finalized and free the native memory, while the native call is still running.
   */
  public final static native void DeviceCloseupPhotoCaptureRequest_photoSavePath_set(long jarg1, DeviceCloseupPhotoCaptureRequest jarg1_, String jarg2);
  public final static native String DeviceCloseupPhotoCaptureRequest_photoSavePath_get(long jarg1, DeviceCloseupPhotoCaptureRequest jarg1_);
  /**
   * new_ allocates the native struct and returns its address; delete_ releases it. Each address
   * from new_ should reach delete_ once. A second delete of the same address, or any accessor call
   * after the first, would operate on released native memory.
   */
  public final static native long new_DeviceCloseupPhotoCaptureRequest();
  public final static native void delete_DeviceCloseupPhotoCaptureRequest(long jarg1);
  /**
   * Returns the native integer value of the idle constant of DeviceCloseupPhotoCaptureState. It is
   * read from native code at run time, not written into Java.
   */
  public final static native int DeviceCloseupPhotoCaptureState_idle_get();
  /**
   * Scalar fields of DeviceCloseupPhotoContext cross as int or long values directly, with only the
   * owner's address and proxy added.
   */
  public final static native void DeviceCloseupPhotoContext_previewIndex_set(long jarg1, DeviceCloseupPhotoContext jarg1_, int jarg2);
  public final static native int DeviceCloseupPhotoContext_previewIndex_get(long jarg1, DeviceCloseupPhotoContext jarg1_);
  public final static native void DeviceCloseupPhotoContext_lastSuccessPreivewIndex_set(long jarg1, DeviceCloseupPhotoContext jarg1_, int jarg2);
  public final static native int DeviceCloseupPhotoContext_lastSuccessPreivewIndex_get(long jarg1, DeviceCloseupPhotoContext jarg1_);
  public final static native void DeviceCloseupPhotoContext_captureIndex_set(long jarg1, DeviceCloseupPhotoContext jarg1_, int jarg2);
  public final static native int DeviceCloseupPhotoContext_captureIndex_get(long jarg1, DeviceCloseupPhotoContext jarg1_);
  public final static native void DeviceCloseupPhotoContext_captureTimestamp_set(long jarg1, DeviceCloseupPhotoContext jarg1_, long jarg2);
  public final static native long DeviceCloseupPhotoContext_captureTimestamp_get(long jarg1, DeviceCloseupPhotoContext jarg1_);
  /**
   * Struct-valued field: the new value is passed as its own address and proxy pair. The matching
   * getter returns only an address, which the caller must wrap before it can read any field.
   */
  public final static native void DeviceCloseupPhotoContext_captureRequest_set(long jarg1, DeviceCloseupPhotoContext jarg1_, long jarg2, DeviceCloseupPhotoCaptureRequest jarg2_);
  public final static native long DeviceCloseupPhotoContext_captureRequest_get(long jarg1, DeviceCloseupPhotoContext jarg1_);
  public final static native void DeviceCloseupPhotoContext_previewRequest_set(long jarg1, DeviceCloseupPhotoContext jarg1_, long jarg2, DeviceCloseupPhotoPreviewRequest jarg2_);
  public final static native long DeviceCloseupPhotoContext_previewRequest_get(long jarg1, DeviceCloseupPhotoContext jarg1_);
  /**
   * capturePos is a DoubleVector field. Its getter returns an address rather than a Java array, so
   * reading coordinates means wrapping that address and using the DoubleVector methods further
   * down.
   */
  public final static native void DeviceCloseupPhotoContext_capturePos_set(long jarg1, DeviceCloseupPhotoContext jarg1_, long jarg2, DoubleVector jarg2_);
  public final static native long DeviceCloseupPhotoContext_capturePos_get(long jarg1, DeviceCloseupPhotoContext jarg1_);
  public final static native long new_DeviceCloseupPhotoContext();
  public final static native void delete_DeviceCloseupPhotoContext(long jarg1);
  /**
   * previewSavePath is the only field of DeviceCloseupPhotoPreviewRequest exposed here. A preview
   * request handed to startCloseupPhotoPreview therefore carries just this path.
   */
  public final static native void DeviceCloseupPhotoPreviewRequest_previewSavePath_set(long jarg1, DeviceCloseupPhotoPreviewRequest jarg1_, String jarg2);
  public final static native String DeviceCloseupPhotoPreviewRequest_previewSavePath_get(long jarg1, DeviceCloseupPhotoPreviewRequest jarg1_);
  public final static native long new_DeviceCloseupPhotoPreviewRequest();
  public final static native void delete_DeviceCloseupPhotoPreviewRequest(long jarg1);
  public final static native int DeviceCloseupPhotoPreviewState_idle_get();
  /**
   * Native value of the idle constant of DeviceConnectState, the enum that connectStateChanged
   * decodes its two state ints into.
   */
  public final static native int DeviceConnectState_idle_get();
  public final static native int DeviceLanguage_US_get();
  /**
   * DeviceInfo exposes a name and a boolean. It is the type connectStateChanged may receive as
   * null when the native address is zero.
   */
  public final static native void DeviceInfo_deviceName_set(long jarg1, DeviceInfo jarg1_, String jarg2);
  public final static native String DeviceInfo_deviceName_get(long jarg1, DeviceInfo jarg1_);
  public final static native void DeviceInfo_isSupportProductRawData_set(long jarg1, DeviceInfo jarg1_, boolean jarg2);
  public final static native boolean DeviceInfo_isSupportProductRawData_get(long jarg1, DeviceInfo jarg1_);
  public final static native long new_DeviceInfo();
  public final static native void delete_DeviceInfo(long jarg1);
  /**
   * DeviceResumeScanRequest holds a DeviceShootScanRequest at scanRequest, set through an address
   * and proxy pair like other struct fields. It also holds a device name, a long timestamp and a
   * track path.
   */
  public final static native void DeviceResumeScanRequest_deviceName_set(long jarg1, DeviceResumeScanRequest jarg1_, String jarg2);
  public final static native String DeviceResumeScanRequest_deviceName_get(long jarg1, DeviceResumeScanRequest jarg1_);
  public final static native void DeviceResumeScanRequest_tsDeviceStartShoot_set(long jarg1, DeviceResumeScanRequest jarg1_, long jarg2);
  public final static native long DeviceResumeScanRequest_tsDeviceStartShoot_get(long jarg1, DeviceResumeScanRequest jarg1_);
  public final static native void DeviceResumeScanRequest_scanRequest_set(long jarg1, DeviceResumeScanRequest jarg1_, long jarg2, DeviceShootScanRequest jarg2_);
  public final static native long DeviceResumeScanRequest_scanRequest_get(long jarg1, DeviceResumeScanRequest jarg1_);
  public final static native void DeviceResumeScanRequest_fullTrackSavePath_set(long jarg1, DeviceResumeScanRequest jarg1_, String jarg2);
  public final static native String DeviceResumeScanRequest_fullTrackSavePath_get(long jarg1, DeviceResumeScanRequest jarg1_);
  public final static native long new_DeviceResumeScanRequest();
  public final static native void delete_DeviceResumeScanRequest(long jarg1);
  public final static native int DeviceResumeState_noResume_get();
  /**
   * uploadProgress crosses as a Java float, so it carries only about seven significant decimal
   * digits.
   */
  public final static native void DeviceScanUploadStateContext_uploadProgress_set(long jarg1, DeviceScanUploadStateContext jarg1_, float jarg2);
  public final static native float DeviceScanUploadStateContext_uploadProgress_get(long jarg1, DeviceScanUploadStateContext jarg1_);
  public final static native void DeviceScanUploadStateContext_uploadErrorCode_set(long jarg1, DeviceScanUploadStateContext jarg1_, int jarg2);
  public final static native int DeviceScanUploadStateContext_uploadErrorCode_get(long jarg1, DeviceScanUploadStateContext jarg1_);
  public final static native void DeviceScanUploadStateContext_uploadErrorMsg_set(long jarg1, DeviceScanUploadStateContext jarg1_, String jarg2);
  public final static native String DeviceScanUploadStateContext_uploadErrorMsg_get(long jarg1, DeviceScanUploadStateContext jarg1_);
  /**
   * uploadState is stored and returned as a plain int. No enum conversion happens on get or set,
   * so callers decode it themselves.
   */
  public final static native void DeviceScanUploadStateContext_uploadState_set(long jarg1, DeviceScanUploadStateContext jarg1_, int jarg2);
  public final static native int DeviceScanUploadStateContext_uploadState_get(long jarg1, DeviceScanUploadStateContext jarg1_);
  public final static native void DeviceScanUploadStateContext_uploadStateTs_set(long jarg1, DeviceScanUploadStateContext jarg1_, long jarg2);
  public final static native long DeviceScanUploadStateContext_uploadStateTs_get(long jarg1, DeviceScanUploadStateContext jarg1_);
  public final static native void DeviceScanUploadStateContext_watchStartTs_set(long jarg1, DeviceScanUploadStateContext jarg1_, long jarg2);
  public final static native long DeviceScanUploadStateContext_watchStartTs_get(long jarg1, DeviceScanUploadStateContext jarg1_);
  /**
   * request is a nested DeviceScanUploadStateRequest passed by address and proxy. That request in
   * turn holds a scanId and a deviceNodename String.
   */
  public final static native void DeviceScanUploadStateContext_request_set(long jarg1, DeviceScanUploadStateContext jarg1_, long jarg2, DeviceScanUploadStateRequest jarg2_);
  public final static native long DeviceScanUploadStateContext_request_get(long jarg1, DeviceScanUploadStateContext jarg1_);
  public final static native long new_DeviceScanUploadStateContext();
  public final static native void delete_DeviceScanUploadStateContext(long jarg1);
  public final static native void DeviceScanUploadStateRequest_scanId_set(long jarg1, DeviceScanUploadStateRequest jarg1_, String jarg2);
  public final static native String DeviceScanUploadStateRequest_scanId_get(long jarg1, DeviceScanUploadStateRequest jarg1_);
  public final static native void DeviceScanUploadStateRequest_deviceNodename_set(long jarg1, DeviceScanUploadStateRequest jarg1_, String jarg2);
  public final static native String DeviceScanUploadStateRequest_deviceNodename_get(long jarg1, DeviceScanUploadStateRequest jarg1_);
  public final static native long new_DeviceScanUploadStateRequest();
  public final static native void delete_DeviceScanUploadStateRequest(long jarg1);
  public final static native int DeviceScanUploadState_unknown_get();
  /**
   * rtkStatus is a plain int field of DeviceShootScanContext, read and written without enum
   * conversion.
   */
  public final static native void DeviceShootScanContext_rtkStatus_set(long jarg1, DeviceShootScanContext jarg1_, int jarg2);
  public final static native int DeviceShootScanContext_rtkStatus_get(long jarg1, DeviceShootScanContext jarg1_);
  public final static native void DeviceShootScanContext_tsUserStartShoot_set(long jarg1, DeviceShootScanContext jarg1_, long jarg2);
  public final static native long DeviceShootScanContext_tsUserStartShoot_get(long jarg1, DeviceShootScanContext jarg1_);
  public final static native void DeviceShootScanContext_tsDeviceStartShoot_set(long jarg1, DeviceShootScanContext jarg1_, long jarg2);
  public final static native long DeviceShootScanContext_tsDeviceStartShoot_get(long jarg1, DeviceShootScanContext jarg1_);
  public final static native void DeviceShootScanContext_request_set(long jarg1, DeviceShootScanContext jarg1_, long jarg2, DeviceShootScanRequest jarg2_);
  public final static native long DeviceShootScanContext_request_get(long jarg1, DeviceShootScanContext jarg1_);
  /**
   * scanByteSize crosses as java.math.BigInteger, which SWIG uses for unsigned 64-bit native
   * values. A Java long tops out at 9223372036854775807, while such a field can hold up to
   * 18446744073709551615; BigInteger carries values above the long limit intact. Values set here
   * should lie between 0 and that unsigned maximum.
   */
  public final static native void DeviceShootScanContext_scanByteSize_set(long jarg1, DeviceShootScanContext jarg1_, java.math.BigInteger jarg2);
  public final static native java.math.BigInteger DeviceShootScanContext_scanByteSize_get(long jarg1, DeviceShootScanContext jarg1_);
  /**
   * shootDuration is a long, while shootVelocity and shootDistance are floats. Nothing in this
   * class derives one of them from the others.
   */
  public final static native void DeviceShootScanContext_shootDuration_set(long jarg1, DeviceShootScanContext jarg1_, long jarg2);
  public final static native long DeviceShootScanContext_shootDuration_get(long jarg1, DeviceShootScanContext jarg1_);
  public final static native void DeviceShootScanContext_shootVelocity_set(long jarg1, DeviceShootScanContext jarg1_, float jarg2);
  public final static native float DeviceShootScanContext_shootVelocity_get(long jarg1, DeviceShootScanContext jarg1_);
  public final static native void DeviceShootScanContext_shootDistance_set(long jarg1, DeviceShootScanContext jarg1_, float jarg2);
  public final static native float DeviceShootScanContext_shootDistance_get(long jarg1, DeviceShootScanContext jarg1_);
  public final static native long new_DeviceShootScanContext();
  public final static native void delete_DeviceShootScanContext(long jarg1);
  /**
   * DeviceShootScanRequest has the most fields here: mostly String paths and URLs, plus colorMode
   * as an int and isRtkOn as a boolean. Fields are written one call at a time, so every needed
   * setter must run before the request is handed to startShootScan.
   */
  public final static native void DeviceShootScanRequest_scanId_set(long jarg1, DeviceShootScanRequest jarg1_, String jarg2);
  public final static native String DeviceShootScanRequest_scanId_get(long jarg1, DeviceShootScanRequest jarg1_);
  public final static native void DeviceShootScanRequest_structureJsonSavePath_set(long jarg1, DeviceShootScanRequest jarg1_, String jarg2);
  public final static native String DeviceShootScanRequest_structureJsonSavePath_get(long jarg1, DeviceShootScanRequest jarg1_);
  public final static native void DeviceShootScanRequest_trajectorySavePath_set(long jarg1, DeviceShootScanRequest jarg1_, String jarg2);
  public final static native String DeviceShootScanRequest_trajectorySavePath_get(long jarg1, DeviceShootScanRequest jarg1_);
  public final static native void DeviceShootScanRequest_colorMode_set(long jarg1, DeviceShootScanRequest jarg1_, int jarg2);
  public final static native int DeviceShootScanRequest_colorMode_get(long jarg1, DeviceShootScanRequest jarg1_);
  public final static native void DeviceShootScanRequest_certificateFilePath_set(long jarg1, DeviceShootScanRequest jarg1_, String jarg2);
  public final static native String DeviceShootScanRequest_certificateFilePath_get(long jarg1, DeviceShootScanRequest jarg1_);
  public final static native void DeviceShootScanRequest_productFilesSaveDirPath_set(long jarg1, DeviceShootScanRequest jarg1_, String jarg2);
  public final static native String DeviceShootScanRequest_productFilesSaveDirPath_get(long jarg1, DeviceShootScanRequest jarg1_);
  public final static native void DeviceShootScanRequest_productIndexJsonSavePath_set(long jarg1, DeviceShootScanRequest jarg1_, String jarg2);
  public final static native String DeviceShootScanRequest_productIndexJsonSavePath_get(long jarg1, DeviceShootScanRequest jarg1_);
  public final static native void DeviceShootScanRequest_pointCloudSavePath_set(long jarg1, DeviceShootScanRequest jarg1_, String jarg2);
  public final static native String DeviceShootScanRequest_pointCloudSavePath_get(long jarg1, DeviceShootScanRequest jarg1_);
  public final static native void DeviceShootScanRequest_isRtkOn_set(long jarg1, DeviceShootScanRequest jarg1_, boolean jarg2);
  public final static native boolean DeviceShootScanRequest_isRtkOn_get(long jarg1, DeviceShootScanRequest jarg1_);
  /**
   * metaJsonStr carries JSON as an opaque String. Nothing in this class parses or checks it.
   */
  public final static native void DeviceShootScanRequest_metaJsonStr_set(long jarg1, DeviceShootScanRequest jarg1_, String jarg2);
  public final static native String DeviceShootScanRequest_metaJsonStr_get(long jarg1, DeviceShootScanRequest jarg1_);
  public final static native void DeviceShootScanRequest_uploadDbVersion_set(long jarg1, DeviceShootScanRequest jarg1_, String jarg2);
  public final static native String DeviceShootScanRequest_uploadDbVersion_get(long jarg1, DeviceShootScanRequest jarg1_);
  public final static native void DeviceShootScanRequest_uploadTokenUrl_set(long jarg1, DeviceShootScanRequest jarg1_, String jarg2);
  public final static native String DeviceShootScanRequest_uploadTokenUrl_get(long jarg1, DeviceShootScanRequest jarg1_);
  public final static native void DeviceShootScanRequest_uploadReportURL_set(long jarg1, DeviceShootScanRequest jarg1_, String jarg2);
  public final static native String DeviceShootScanRequest_uploadReportURL_get(long jarg1, DeviceShootScanRequest jarg1_);
  public final static native long new_DeviceShootScanRequest();
  public final static native void delete_DeviceShootScanRequest(long jarg1);
  public final static native int DeviceShootState_idle_get();
  /**
   * DeviceWifiInfo bundles names, two int states, an error code and a message. It is what
   * deviceVolatilityInfoChanged receives last and what getDeviceWifiInfo returns by address.
   */
  public final static native void DeviceWifiInfo_deviceName_set(long jarg1, DeviceWifiInfo jarg1_, String jarg2);
  public final static native String DeviceWifiInfo_deviceName_get(long jarg1, DeviceWifiInfo jarg1_);
  public final static native void DeviceWifiInfo_deviceConnectedWifiName_set(long jarg1, DeviceWifiInfo jarg1_, String jarg2);
  public final static native String DeviceWifiInfo_deviceConnectedWifiName_get(long jarg1, DeviceWifiInfo jarg1_);
  /**
   * deviceWifiState and deviceWifiToWlanState are plain ints here. The native values of their
   * unknown constants are read separately through DeviceWifiState_unknown_get and
   * DeviceWifiToWLANState_unknown_get.
   */
  public final static native void DeviceWifiInfo_deviceWifiState_set(long jarg1, DeviceWifiInfo jarg1_, int jarg2);
  public final static native int DeviceWifiInfo_deviceWifiState_get(long jarg1, DeviceWifiInfo jarg1_);
  public final static native void DeviceWifiInfo_deviceWifiToWlanState_set(long jarg1, DeviceWifiInfo jarg1_, int jarg2);
  public final static native int DeviceWifiInfo_deviceWifiToWlanState_get(long jarg1, DeviceWifiInfo jarg1_);
  public final static native void DeviceWifiInfo_deviceWifiErrorCode_set(long jarg1, DeviceWifiInfo jarg1_, int jarg2);
  public final static native int DeviceWifiInfo_deviceWifiErrorCode_get(long jarg1, DeviceWifiInfo jarg1_);
  public final static native void DeviceWifiInfo_deviceWifiErrorMsg_set(long jarg1, DeviceWifiInfo jarg1_, String jarg2);
  public final static native String DeviceWifiInfo_deviceWifiErrorMsg_get(long jarg1, DeviceWifiInfo jarg1_);
  public final static native long new_DeviceWifiInfo();
  public final static native void delete_DeviceWifiInfo(long jarg1);
  public final static native int DeviceWifiState_unknown_get();
  public final static native int DeviceWifiToWLANState_unknown_get();
  /**
   * change_ownership switches who manages the link between a Java callback and its native
   * director. Per SWIG, true gives Java ownership and drops the native side to a weak reference,
   * while false makes native code hold the Java object with a strong global reference.
   */
  public final static native void RsApiJsonCallback_change_ownership(RsApiJsonCallback jself, long jarg1, boolean jarg2);
  /**
   * director_connect binds this Java object to the native director at cptr, so native virtual
   * calls on it reach the SwigDirector_ upcalls above. mem_own says whether the Java proxy owns
   * that native object. weak_global set to true means native code keeps only a weak reference, so
   * the Java callback must be kept reachable elsewhere.
   */
  public final static native void RsApiJsonCallback_director_connect(RsApiJsonCallback obj, long cptr, boolean mem_own, boolean weak_global);
  /**
   * A native entry separate from onResponse, taking the same four values after the address and
   * proxy pair.
   */
  public final static native void RsApiJsonCallback_callOnResponse(long jarg1, RsApiJsonCallback jarg1_, boolean jarg2, String jarg3, int jarg4, String jarg5);
  public final static native void RsApiJsonCallback_onResponse(long jarg1, RsApiJsonCallback jarg1_, boolean jarg2, String jarg3, int jarg4, String jarg5);
  /**
   * The plain onResponse dispatches virtually and comes back up through the director to a Java
   * override; this SwigExplicit form runs the native base implementation directly. Per SWIG, the
   * proxy uses the plain form only when the object's class is exactly RsApiJsonCallback. It uses
   * the explicit form otherwise, so a subclass calling super.onResponse does not loop back into
   * its own override.
   */
  public final static native void RsApiJsonCallback_onResponseSwigExplicitRsApiJsonCallback(long jarg1, RsApiJsonCallback jarg1_, boolean jarg2, String jarg3, int jarg4, String jarg5);
  public final static native long new_RsApiJsonCallback();
  public final static native void delete_RsApiJsonCallback(long jarg1);
  /**
   * Director hookup for RsDeviceCloseupPhotoStateCallback. Each of its three callbacks has a plain
   * and a SwigExplicit native entry, matching the three closeup upcalls at the top.
   */
  public final static native void RsDeviceCloseupPhotoStateCallback_change_ownership(RsDeviceCloseupPhotoStateCallback jself, long jarg1, boolean jarg2);
  public final static native void RsDeviceCloseupPhotoStateCallback_director_connect(RsDeviceCloseupPhotoStateCallback obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void RsDeviceCloseupPhotoStateCallback_closeupPhotoStateCaptureChanged(long jarg1, RsDeviceCloseupPhotoStateCallback jarg1_, long jarg2, DeviceCloseupPhotoContext jarg2_, int jarg3, int jarg4, int jarg5, String jarg6);
  public final static native void RsDeviceCloseupPhotoStateCallback_closeupPhotoStateCaptureChangedSwigExplicitRsDeviceCloseupPhotoStateCallback(long jarg1, RsDeviceCloseupPhotoStateCallback jarg1_, long jarg2, DeviceCloseupPhotoContext jarg2_, int jarg3, int jarg4, int jarg5, String jarg6);
  public final static native void RsDeviceCloseupPhotoStateCallback_closeupPhotoStatePreviewChanged(long jarg1, RsDeviceCloseupPhotoStateCallback jarg1_, long jarg2, DeviceCloseupPhotoContext jarg2_, int jarg3, int jarg4, int jarg5, String jarg6);
  public final static native void RsDeviceCloseupPhotoStateCallback_closeupPhotoStatePreviewChangedSwigExplicitRsDeviceCloseupPhotoStateCallback(long jarg1, RsDeviceCloseupPhotoStateCallback jarg1_, long jarg2, DeviceCloseupPhotoContext jarg2_, int jarg3, int jarg4, int jarg5, String jarg6);
  public final static native void RsDeviceCloseupPhotoStateCallback_closeupPhotoPreviewFrameArrived(long jarg1, RsDeviceCloseupPhotoStateCallback jarg1_, long jarg2, DeviceCloseupPhotoContext jarg2_, int jarg3);
  public final static native void RsDeviceCloseupPhotoStateCallback_closeupPhotoPreviewFrameArrivedSwigExplicitRsDeviceCloseupPhotoStateCallback(long jarg1, RsDeviceCloseupPhotoStateCallback jarg1_, long jarg2, DeviceCloseupPhotoContext jarg2_, int jarg3);
  public final static native long new_RsDeviceCloseupPhotoStateCallback();
  public final static native void delete_RsDeviceCloseupPhotoStateCallback(long jarg1);
  /**
   * Director hookup for RsDeviceConnectStateCallback, with plain and SwigExplicit entries for both
   * of its callbacks. These match the connectStateChanged and deviceVolatilityInfoChanged upcalls.
   */
  public final static native void RsDeviceConnectStateCallback_change_ownership(RsDeviceConnectStateCallback jself, long jarg1, boolean jarg2);
  public final static native void RsDeviceConnectStateCallback_director_connect(RsDeviceConnectStateCallback obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void RsDeviceConnectStateCallback_connectStateChanged(long jarg1, RsDeviceConnectStateCallback jarg1_, long jarg2, DeviceInfo jarg2_, int jarg3, int jarg4, int jarg5, String jarg6);
  public final static native void RsDeviceConnectStateCallback_connectStateChangedSwigExplicitRsDeviceConnectStateCallback(long jarg1, RsDeviceConnectStateCallback jarg1_, long jarg2, DeviceInfo jarg2_, int jarg3, int jarg4, int jarg5, String jarg6);
  public final static native void RsDeviceConnectStateCallback_deviceVolatilityInfoChanged(long jarg1, RsDeviceConnectStateCallback jarg1_, int jarg2, long jarg3, long jarg4, long jarg5, long jarg6, DeviceWifiInfo jarg6_);
  public final static native void RsDeviceConnectStateCallback_deviceVolatilityInfoChangedSwigExplicitRsDeviceConnectStateCallback(long jarg1, RsDeviceConnectStateCallback jarg1_, int jarg2, long jarg3, long jarg4, long jarg5, long jarg6, DeviceWifiInfo jarg6_);
  public final static native long new_RsDeviceConnectStateCallback();
  public final static native void delete_RsDeviceConnectStateCallback(long jarg1);
  /**
   * RsDeviceScanUploadStateCallback has only this call and a delete in this class, with no
   * constructor, director hookup or upcall. A Java subclass therefore cannot receive
   * deviceScanUploadStateChange through this class.
   */
  public final static native void RsDeviceScanUploadStateCallback_deviceScanUploadStateChange(long jarg1, RsDeviceScanUploadStateCallback jarg1_, boolean jarg2, long jarg3, DeviceScanUploadStateContext jarg3_, int jarg4, String jarg5);
  public final static native void delete_RsDeviceScanUploadStateCallback(long jarg1);
  /**
   * Director hookup for RsDeviceShootStateCallback, the largest callback type here. It has ten
   * plain and SwigExplicit method pairs, one for each of the ten shoot upcalls at the top.
   */
  public final static native void RsDeviceShootStateCallback_change_ownership(RsDeviceShootStateCallback jself, long jarg1, boolean jarg2);
  public final static native void RsDeviceShootStateCallback_director_connect(RsDeviceShootStateCallback obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void RsDeviceShootStateCallback_shootStateChanged(long jarg1, RsDeviceShootStateCallback jarg1_, long jarg2, DeviceShootScanContext jarg2_, int jarg3, int jarg4, int jarg5, String jarg6);
  public final static native void RsDeviceShootStateCallback_shootStateChangedSwigExplicitRsDeviceShootStateCallback(long jarg1, RsDeviceShootStateCallback jarg1_, long jarg2, DeviceShootScanContext jarg2_, int jarg3, int jarg4, int jarg5, String jarg6);
  public final static native void RsDeviceShootStateCallback_resumeStateChagned(long jarg1, RsDeviceShootStateCallback jarg1_, long jarg2, DeviceResumeScanRequest jarg2_, int jarg3, int jarg4, int jarg5, String jarg6);
  public final static native void RsDeviceShootStateCallback_resumeStateChagnedSwigExplicitRsDeviceShootStateCallback(long jarg1, RsDeviceShootStateCallback jarg1_, long jarg2, DeviceResumeScanRequest jarg2_, int jarg3, int jarg4, int jarg5, String jarg6);
  public final static native void RsDeviceShootStateCallback_shootingNotFailedError(long jarg1, RsDeviceShootStateCallback jarg1_, long jarg2, DeviceShootScanContext jarg2_, int jarg3, String jarg4);
  public final static native void RsDeviceShootStateCallback_shootingNotFailedErrorSwigExplicitRsDeviceShootStateCallback(long jarg1, RsDeviceShootStateCallback jarg1_, long jarg2, DeviceShootScanContext jarg2_, int jarg3, String jarg4);
  public final static native void RsDeviceShootStateCallback_shootingProgressChanged(long jarg1, RsDeviceShootStateCallback jarg1_, long jarg2, DeviceShootScanContext jarg2_, int jarg3);
  public final static native void RsDeviceShootStateCallback_shootingProgressChangedSwigExplicitRsDeviceShootStateCallback(long jarg1, RsDeviceShootStateCallback jarg1_, long jarg2, DeviceShootScanContext jarg2_, int jarg3);
  public final static native void RsDeviceShootStateCallback_shootingDownloadProductFileCompletion(long jarg1, RsDeviceShootStateCallback jarg1_, long jarg2, DeviceShootScanContext jarg2_, boolean jarg3, long jarg4, String jarg5, long jarg6);
  public final static native void RsDeviceShootStateCallback_shootingDownloadProductFileCompletionSwigExplicitRsDeviceShootStateCallback(long jarg1, RsDeviceShootStateCallback jarg1_, long jarg2, DeviceShootScanContext jarg2_, boolean jarg3, long jarg4, String jarg5, long jarg6);
  /**
   * Down-call form of onReceivePointCloud. It takes the context and the FloatVector each as an
   * address and proxy pair, plus the byte array as a Java array.
   */
  public final static native void RsDeviceShootStateCallback_onReceivePointCloud(long jarg1, RsDeviceShootStateCallback jarg1_, long jarg2, DeviceShootScanContext jarg2_, long jarg3, FloatVector jarg3_, byte[] jarg4);
  public final static native void RsDeviceShootStateCallback_onReceivePointCloudSwigExplicitRsDeviceShootStateCallback(long jarg1, RsDeviceShootStateCallback jarg1_, long jarg2, DeviceShootScanContext jarg2_, long jarg3, FloatVector jarg3_, byte[] jarg4);
  public final static native void RsDeviceShootStateCallback_onReceivePointCloudNativeMemory(long jarg1, RsDeviceShootStateCallback jarg1_, long jarg2, DeviceShootScanContext jarg2_, long jarg3, long jarg4);
  public final static native void RsDeviceShootStateCallback_onReceivePointCloudNativeMemorySwigExplicitRsDeviceShootStateCallback(long jarg1, RsDeviceShootStateCallback jarg1_, long jarg2, DeviceShootScanContext jarg2_, long jarg3, long jarg4);
  public final static native void RsDeviceShootStateCallback_onReceiveTrajectory(long jarg1, RsDeviceShootStateCallback jarg1_, long jarg2, DeviceShootScanContext jarg2_, long jarg3, Int64Vector jarg3_, byte[] jarg4);
  public final static native void RsDeviceShootStateCallback_onReceiveTrajectorySwigExplicitRsDeviceShootStateCallback(long jarg1, RsDeviceShootStateCallback jarg1_, long jarg2, DeviceShootScanContext jarg2_, long jarg3, Int64Vector jarg3_, byte[] jarg4);
  public final static native void RsDeviceShootStateCallback_onReceiveTrajectoryNativeMemory(long jarg1, RsDeviceShootStateCallback jarg1_, long jarg2, DeviceShootScanContext jarg2_, long jarg3, long jarg4);
  public final static native void RsDeviceShootStateCallback_onReceiveTrajectoryNativeMemorySwigExplicitRsDeviceShootStateCallback(long jarg1, RsDeviceShootStateCallback jarg1_, long jarg2, DeviceShootScanContext jarg2_, long jarg3, long jarg4);
  /**
   * Returns an address. This is the down-call mirror of the only upcall that hands a value back to
   * native code.
   */
  public final static native long RsDeviceShootStateCallback_getDownloadedHandleCloseupConfig(long jarg1, RsDeviceShootStateCallback jarg1_);
  public final static native long RsDeviceShootStateCallback_getDownloadedHandleCloseupConfigSwigExplicitRsDeviceShootStateCallback(long jarg1, RsDeviceShootStateCallback jarg1_);
  public final static native long new_RsDeviceShootStateCallback();
  public final static native void delete_RsDeviceShootStateCallback(long jarg1);
  /**
   * Director hookup for RsFileDownloadCallback, with plain and SwigExplicit entries for start,
   * progress and completion.
   */
  public final static native void RsFileDownloadCallback_change_ownership(RsFileDownloadCallback jself, long jarg1, boolean jarg2);
  public final static native void RsFileDownloadCallback_director_connect(RsFileDownloadCallback obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void RsFileDownloadCallback_fileDownloadStart(long jarg1, RsFileDownloadCallback jarg1_, long jarg2, RsFileDownloadContext jarg2_);
  public final static native void RsFileDownloadCallback_fileDownloadStartSwigExplicitRsFileDownloadCallback(long jarg1, RsFileDownloadCallback jarg1_, long jarg2, RsFileDownloadContext jarg2_);
  public final static native void RsFileDownloadCallback_fileDownloadProgress(long jarg1, RsFileDownloadCallback jarg1_, long jarg2, RsFileDownloadContext jarg2_, long jarg3, long jarg4);
  public final static native void RsFileDownloadCallback_fileDownloadProgressSwigExplicitRsFileDownloadCallback(long jarg1, RsFileDownloadCallback jarg1_, long jarg2, RsFileDownloadContext jarg2_, long jarg3, long jarg4);
  public final static native void RsFileDownloadCallback_fileDownloadCompletion(long jarg1, RsFileDownloadCallback jarg1_, long jarg2, RsFileDownloadContext jarg2_, boolean jarg3, int jarg4, String jarg5);
  public final static native void RsFileDownloadCallback_fileDownloadCompletionSwigExplicitRsFileDownloadCallback(long jarg1, RsFileDownloadCallback jarg1_, long jarg2, RsFileDownloadContext jarg2_, boolean jarg3, int jarg4, String jarg5);
  public final static native long new_RsFileDownloadCallback();
  public final static native void delete_RsFileDownloadCallback(long jarg1);
  /**
   * RsFileDownloadContext holds the request and serviceFileInfo as nested structs, each set by
   * address and proxy, with downloadedSize as a long.
   */
  public final static native void RsFileDownloadContext_request_set(long jarg1, RsFileDownloadContext jarg1_, long jarg2, RsFileDownloadRequest jarg2_);
  public final static native long RsFileDownloadContext_request_get(long jarg1, RsFileDownloadContext jarg1_);
  public final static native void RsFileDownloadContext_downloadedSize_set(long jarg1, RsFileDownloadContext jarg1_, long jarg2);
  public final static native long RsFileDownloadContext_downloadedSize_get(long jarg1, RsFileDownloadContext jarg1_);
  public final static native void RsFileDownloadContext_serviceFileInfo_set(long jarg1, RsFileDownloadContext jarg1_, long jarg2, RsFileDownloadServiceFileInfo jarg2_);
  public final static native long RsFileDownloadContext_serviceFileInfo_get(long jarg1, RsFileDownloadContext jarg1_);
  public final static native long new_RsFileDownloadContext();
  public final static native void delete_RsFileDownloadContext(long jarg1);
  /**
   * RsFileDownloadRequest carries a key, a savePath and a long seek value. The value passed to
   * RsPoincareDeviceController_downloadFile is read from these fields.
   */
  public final static native void RsFileDownloadRequest_key_set(long jarg1, RsFileDownloadRequest jarg1_, String jarg2);
  public final static native String RsFileDownloadRequest_key_get(long jarg1, RsFileDownloadRequest jarg1_);
  public final static native void RsFileDownloadRequest_savePath_set(long jarg1, RsFileDownloadRequest jarg1_, String jarg2);
  public final static native String RsFileDownloadRequest_savePath_get(long jarg1, RsFileDownloadRequest jarg1_);
  public final static native void RsFileDownloadRequest_seek_set(long jarg1, RsFileDownloadRequest jarg1_, long jarg2);
  public final static native long RsFileDownloadRequest_seek_get(long jarg1, RsFileDownloadRequest jarg1_);
  public final static native long new_RsFileDownloadRequest();
  public final static native void delete_RsFileDownloadRequest(long jarg1);
  public final static native void RsFileDownloadServiceFileInfo_address_set(long jarg1, RsFileDownloadServiceFileInfo jarg1_, String jarg2);
  public final static native String RsFileDownloadServiceFileInfo_address_get(long jarg1, RsFileDownloadServiceFileInfo jarg1_);
  public final static native void RsFileDownloadServiceFileInfo_port_set(long jarg1, RsFileDownloadServiceFileInfo jarg1_, int jarg2);
  public final static native int RsFileDownloadServiceFileInfo_port_get(long jarg1, RsFileDownloadServiceFileInfo jarg1_);
  /**
   * sha256 is held as a plain String. Nothing in this class computes or compares a digest.
   */
  public final static native void RsFileDownloadServiceFileInfo_sha256_set(long jarg1, RsFileDownloadServiceFileInfo jarg1_, String jarg2);
  public final static native String RsFileDownloadServiceFileInfo_sha256_get(long jarg1, RsFileDownloadServiceFileInfo jarg1_);
  public final static native void RsFileDownloadServiceFileInfo_length_set(long jarg1, RsFileDownloadServiceFileInfo jarg1_, long jarg2);
  public final static native long RsFileDownloadServiceFileInfo_length_get(long jarg1, RsFileDownloadServiceFileInfo jarg1_);
  public final static native long new_RsFileDownloadServiceFileInfo();
  public final static native void delete_RsFileDownloadServiceFileInfo(long jarg1);
  /**
   * setWifiName takes only a String and no callback. This call and the two stopListen calls below
   * are the only RsGaloisDeviceApiCenter methods here without one.
   */
  public final static native void RsGaloisDeviceApiCenter_setWifiName(long jarg1, RsGaloisDeviceApiCenter jarg1_, String jarg2);
  /**
   * Request pattern for RsGaloisDeviceApiCenter: the method returns void and takes an
   * RsApiJsonCallback as an address and proxy pair, so any reply arrives later through the
   * onResponse upcall. If the callback was connected with a weak global reference, it must stay
   * reachable until that reply arrives.
   */
  public final static native void RsGaloisDeviceApiCenter_systemStatus(long jarg1, RsGaloisDeviceApiCenter jarg1_, long jarg2, RsApiJsonCallback jarg2_);
  public final static native void RsGaloisDeviceApiCenter_systemInfo(long jarg1, RsGaloisDeviceApiCenter jarg1_, long jarg2, RsApiJsonCallback jarg2_);
  public final static native void RsGaloisDeviceApiCenter_getEdgeMaskPng(long jarg1, RsGaloisDeviceApiCenter jarg1_, long jarg2, RsApiJsonCallback jarg2_);
  public final static native void RsGaloisDeviceApiCenter_getStructureJson(long jarg1, RsGaloisDeviceApiCenter jarg1_, long jarg2, RsApiJsonCallback jarg2_);
  public final static native void RsGaloisDeviceApiCenter_requestProductIndex(long jarg1, RsGaloisDeviceApiCenter jarg1_, String jarg2, long jarg3, RsApiJsonCallback jarg3_);
  public final static native void RsGaloisDeviceApiCenter_requestBuildShootList(long jarg1, RsGaloisDeviceApiCenter jarg1_, long jarg2, RsApiJsonCallback jarg2_);
  public final static native void RsGaloisDeviceApiCenter_scanAbility(long jarg1, RsGaloisDeviceApiCenter jarg1_, long jarg2, RsApiJsonCallback jarg2_);
  /**
   * Takes three Strings and a callback. RsPoincareDeviceController_startShootScan, by contrast,
   * takes a whole DeviceShootScanRequest struct.
   */
  public final static native void RsGaloisDeviceApiCenter_startShootScan(long jarg1, RsGaloisDeviceApiCenter jarg1_, String jarg2, String jarg3, String jarg4, long jarg5, RsApiJsonCallback jarg5_);
  public final static native void RsGaloisDeviceApiCenter_cancelShootScan(long jarg1, RsGaloisDeviceApiCenter jarg1_, String jarg2, long jarg3, RsApiJsonCallback jarg3_);
  public final static native void RsGaloisDeviceApiCenter_checkScanStatus(long jarg1, RsGaloisDeviceApiCenter jarg1_, String jarg2, long jarg3, RsApiJsonCallback jarg3_);
  /**
   * downloadFile and firmwareUpdateCameraPackage take an RsFileDownloadCallback instead of an
   * RsApiJsonCallback. They report through the start, progress and completion upcalls rather than
   * onResponse.
   */
  public final static native void RsGaloisDeviceApiCenter_downloadFile(long jarg1, RsGaloisDeviceApiCenter jarg1_, String jarg2, String jarg3, String jarg4, long jarg5, RsFileDownloadCallback jarg5_);
  public final static native void RsGaloisDeviceApiCenter_purgeScan(long jarg1, RsGaloisDeviceApiCenter jarg1_, String jarg2, long jarg3, RsApiJsonCallback jarg3_);
  /**
   * purgeScansBeforeDay passes its int straight to native code. No range check happens here.
   */
  public final static native void RsGaloisDeviceApiCenter_purgeScansBeforeDay(long jarg1, RsGaloisDeviceApiCenter jarg1_, int jarg2, long jarg3, RsApiJsonCallback jarg3_);
  public final static native void RsGaloisDeviceApiCenter_startListenPointCloud(long jarg1, RsGaloisDeviceApiCenter jarg1_, long jarg2, RsApiJsonCallback jarg2_);
  /**
   * stopListenPointCloud, like stopListenEvent, takes no callback, so it has no way to report a
   * result back to Java through this class.
   */
  public final static native void RsGaloisDeviceApiCenter_stopListenPointCloud(long jarg1, RsGaloisDeviceApiCenter jarg1_);
  public final static native void RsGaloisDeviceApiCenter_startListenEvent(long jarg1, RsGaloisDeviceApiCenter jarg1_, long jarg2, RsApiJsonCallback jarg2_);
  public final static native void RsGaloisDeviceApiCenter_stopListenEvent(long jarg1, RsGaloisDeviceApiCenter jarg1_);
  public final static native void RsGaloisDeviceApiCenter_tryTestDownloadFileExist(long jarg1, RsGaloisDeviceApiCenter jarg1_, String jarg2, String jarg3, long jarg4, RsApiJsonCallback jarg4_);
  public final static native void RsGaloisDeviceApiCenter_configCountryGet(long jarg1, RsGaloisDeviceApiCenter jarg1_, long jarg2, RsApiJsonCallback jarg2_);
  public final static native void RsGaloisDeviceApiCenter_configCountryList(long jarg1, RsGaloisDeviceApiCenter jarg1_, long jarg2, RsApiJsonCallback jarg2_);
  public final static native void RsGaloisDeviceApiCenter_configCountrySet(long jarg1, RsGaloisDeviceApiCenter jarg1_, String jarg2, long jarg3, RsApiJsonCallback jarg3_);
  public final static native void RsGaloisDeviceApiCenter_configWifiChannelGet(long jarg1, RsGaloisDeviceApiCenter jarg1_, long jarg2, RsApiJsonCallback jarg2_);
  public final static native void RsGaloisDeviceApiCenter_configWifiChannelSet(long jarg1, RsGaloisDeviceApiCenter jarg1_, String jarg2, long jarg3, RsApiJsonCallback jarg3_);
  public final static native void RsGaloisDeviceApiCenter_configWifiChannelListGet(long jarg1, RsGaloisDeviceApiCenter jarg1_, long jarg2, RsApiJsonCallback jarg2_);
  public final static native void RsGaloisDeviceApiCenter_configWifiModeGet(long jarg1, RsGaloisDeviceApiCenter jarg1_, long jarg2, RsApiJsonCallback jarg2_);
  public final static native void RsGaloisDeviceApiCenter_configWifiModeListGet(long jarg1, RsGaloisDeviceApiCenter jarg1_, long jarg2, RsApiJsonCallback jarg2_);
  public final static native void RsGaloisDeviceApiCenter_configWifiModeSet(long jarg1, RsGaloisDeviceApiCenter jarg1_, String jarg2, long jarg3, RsApiJsonCallback jarg3_);
  public final static native void RsGaloisDeviceApiCenter_cameraLogRotate(long jarg1, RsGaloisDeviceApiCenter jarg1_, long jarg2, RsApiJsonCallback jarg2_);
  public final static native void RsGaloisDeviceApiCenter_checkBattery(long jarg1, RsGaloisDeviceApiCenter jarg1_, long jarg2, RsApiJsonCallback jarg2_);
  public final static native void RsGaloisDeviceApiCenter_requestSystemLogList(long jarg1, RsGaloisDeviceApiCenter jarg1_, long jarg2, RsApiJsonCallback jarg2_);
  public final static native void RsGaloisDeviceApiCenter_downLogFile(long jarg1, RsGaloisDeviceApiCenter jarg1_, String jarg2, String jarg3, long jarg4, RsApiJsonCallback jarg4_);
  public final static native void RsGaloisDeviceApiCenter_deleteLogFile(long jarg1, RsGaloisDeviceApiCenter jarg1_, String jarg2, long jarg3, RsApiJsonCallback jarg3_);
  public final static native void RsGaloisDeviceApiCenter_firmwareUpdateCameraPackage(long jarg1, RsGaloisDeviceApiCenter jarg1_, String jarg2, String jarg3, long jarg4, RsFileDownloadCallback jarg4_);
  public final static native void RsGaloisDeviceApiCenter_camColorInfo(long jarg1, RsGaloisDeviceApiCenter jarg1_, long jarg2, RsApiJsonCallback jarg2_);
  public final static native void RsGaloisDeviceApiCenter_camDepthInfo(long jarg1, RsGaloisDeviceApiCenter jarg1_, long jarg2, RsApiJsonCallback jarg2_);
  public final static native void RsGaloisDeviceApiCenter_camColorLensCap(long jarg1, RsGaloisDeviceApiCenter jarg1_, long jarg2, RsApiJsonCallback jarg2_);
  public final static native void RsGaloisDeviceApiCenter_reboot(long jarg1, RsGaloisDeviceApiCenter jarg1_, long jarg2, RsApiJsonCallback jarg2_);
  public final static native void RsGaloisDeviceApiCenter_changeBlindShootingParameters(long jarg1, RsGaloisDeviceApiCenter jarg1_, String jarg2, long jarg3, RsApiJsonCallback jarg3_);
  public final static native void RsGaloisDeviceApiCenter_systemRpkgList(long jarg1, RsGaloisDeviceApiCenter jarg1_, long jarg2, RsApiJsonCallback jarg2_);
  /**
   * downloadFileWithKey takes two separate RsApiJsonCallback pairs. Both objects need to stay
   * reachable for as long as native code may call either of them.
   */
  public final static native void RsGaloisDeviceApiCenter_downloadFileWithKey(long jarg1, RsGaloisDeviceApiCenter jarg1_, String jarg2, String jarg3, long jarg4, RsApiJsonCallback jarg4_, long jarg5, RsApiJsonCallback jarg5_);
  public final static native long new_RsGaloisDeviceApiCenter();
  public final static native void delete_RsGaloisDeviceApiCenter(long jarg1);
  /**
   * sharedInstance is static on the native side. It takes no address and returns the address of a
   * shared RsGaloisDeviceApiCenter, separate from any created with new_RsGaloisDeviceApiCenter.
   */
  public final static native long RsGaloisDeviceApiCenter_sharedInstance();
  /**
   * Director hookup for RsHandleCloseupPhotoStateCallback. It has a single callback pair matching
   * the closeupPhotoSynchronizedResult upcall.
   */
  public final static native void RsHandleCloseupPhotoStateCallback_change_ownership(RsHandleCloseupPhotoStateCallback jself, long jarg1, boolean jarg2);
  public final static native void RsHandleCloseupPhotoStateCallback_director_connect(RsHandleCloseupPhotoStateCallback obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void RsHandleCloseupPhotoStateCallback_closeupPhotoSynchronizedResult(long jarg1, RsHandleCloseupPhotoStateCallback jarg1_, long jarg2, HandleCloseupPhotoContext jarg2_, int jarg3, int jarg4);
  public final static native void RsHandleCloseupPhotoStateCallback_closeupPhotoSynchronizedResultSwigExplicitRsHandleCloseupPhotoStateCallback(long jarg1, RsHandleCloseupPhotoStateCallback jarg1_, long jarg2, HandleCloseupPhotoContext jarg2_, int jarg3, int jarg4);
  public final static native long new_RsHandleCloseupPhotoStateCallback();
  public final static native void delete_RsHandleCloseupPhotoStateCallback(long jarg1);
  /**
   * HandleCloseupPhotoContext fields include errorCount and allCount as ints and capturePos as a
   * DoubleVector. Nothing here derives a ratio or total from them.
   */
  public final static native void HandleCloseupPhotoContext_scanId_set(long jarg1, HandleCloseupPhotoContext jarg1_, String jarg2);
  public final static native String HandleCloseupPhotoContext_scanId_get(long jarg1, HandleCloseupPhotoContext jarg1_);
  public final static native void HandleCloseupPhotoContext_key_set(long jarg1, HandleCloseupPhotoContext jarg1_, String jarg2);
  public final static native String HandleCloseupPhotoContext_key_get(long jarg1, HandleCloseupPhotoContext jarg1_);
  public final static native void HandleCloseupPhotoContext_errorCount_set(long jarg1, HandleCloseupPhotoContext jarg1_, int jarg2);
  public final static native int HandleCloseupPhotoContext_errorCount_get(long jarg1, HandleCloseupPhotoContext jarg1_);
  public final static native void HandleCloseupPhotoContext_allCount_set(long jarg1, HandleCloseupPhotoContext jarg1_, int jarg2);
  public final static native int HandleCloseupPhotoContext_allCount_get(long jarg1, HandleCloseupPhotoContext jarg1_);
  public final static native void HandleCloseupPhotoContext_captureIndex_set(long jarg1, HandleCloseupPhotoContext jarg1_, int jarg2);
  public final static native int HandleCloseupPhotoContext_captureIndex_get(long jarg1, HandleCloseupPhotoContext jarg1_);
  public final static native void HandleCloseupPhotoContext_captureTimestamp_set(long jarg1, HandleCloseupPhotoContext jarg1_, long jarg2);
  public final static native long HandleCloseupPhotoContext_captureTimestamp_get(long jarg1, HandleCloseupPhotoContext jarg1_);
  public final static native void HandleCloseupPhotoContext_capturePos_set(long jarg1, HandleCloseupPhotoContext jarg1_, long jarg2, DoubleVector jarg2_);
  public final static native long HandleCloseupPhotoContext_capturePos_get(long jarg1, HandleCloseupPhotoContext jarg1_);
  public final static native void HandleCloseupPhotoContext_photoPath_set(long jarg1, HandleCloseupPhotoContext jarg1_, String jarg2);
  public final static native String HandleCloseupPhotoContext_photoPath_get(long jarg1, HandleCloseupPhotoContext jarg1_);
  public final static native long new_HandleCloseupPhotoContext();
  public final static native void delete_HandleCloseupPhotoContext(long jarg1);
  public final static native int HandleCloseupPhotoState_idle_get();
  public final static native void DownloadedHandleCloseupConfig_scanId_set(long jarg1, DownloadedHandleCloseupConfig jarg1_, String jarg2);
  public final static native String DownloadedHandleCloseupConfig_scanId_get(long jarg1, DownloadedHandleCloseupConfig jarg1_);
  public final static native void DownloadedHandleCloseupConfig_savePathDir_set(long jarg1, DownloadedHandleCloseupConfig jarg1_, String jarg2);
  public final static native String DownloadedHandleCloseupConfig_savePathDir_get(long jarg1, DownloadedHandleCloseupConfig jarg1_);
  /**
   * downloadedHandleCloseupList is a StdVectorString field, filled through the StdVectorString
   * methods further down. A config built this way reaches native code through the
   * getDownloadedHandleCloseupConfig upcall.
   */
  public final static native void DownloadedHandleCloseupConfig_downloadedHandleCloseupList_set(long jarg1, DownloadedHandleCloseupConfig jarg1_, long jarg2, StdVectorString jarg2_);
  public final static native long DownloadedHandleCloseupConfig_downloadedHandleCloseupList_get(long jarg1, DownloadedHandleCloseupConfig jarg1_);
  public final static native long new_DownloadedHandleCloseupConfig();
  public final static native void delete_DownloadedHandleCloseupConfig(long jarg1);
  /**
   * syncConvertPointCloudToPly is static on the native side. It takes no controller address, only
   * two Strings, and returns its int result directly instead of through a callback.
   */
  public final static native int RsPoincareDeviceController_syncConvertPointCloudToPly(String jarg1, String jarg2);
  /**
   * Returns the address of the shared RsPoincareDeviceController. Every controller method below
   * takes such an address first.
   */
  public final static native long RsPoincareDeviceController_sharedInstance();
  /**
   * syncHandleCloseupPhoto takes nothing but the controller. syncHandleCloseupPhotoCallback and
   * checkHandleCloseupPhotoNotSync take a String plus an RsApiJsonCallback.
   */
  public final static native void RsPoincareDeviceController_syncHandleCloseupPhoto(long jarg1, RsPoincareDeviceController jarg1_);
  public final static native void RsPoincareDeviceController_addAnchorPoint(long jarg1, RsPoincareDeviceController jarg1_, String jarg2, String jarg3, long jarg4, RsApiJsonCallback jarg4_);
  public final static native void RsPoincareDeviceController_checkHandleCloseupPhotoNotSync(long jarg1, RsPoincareDeviceController jarg1_, String jarg2, long jarg3, RsApiJsonCallback jarg3_);
  public final static native void RsPoincareDeviceController_syncHandleCloseupPhotoCallback(long jarg1, RsPoincareDeviceController jarg1_, String jarg2, long jarg3, RsApiJsonCallback jarg3_);
  /**
   * Preview start, preview stop and capture requests return void. State changes for a callback
   * registered with setCloseupPhotoStateCallback arrive through the closeup upcalls at the top.
   */
  public final static native void RsPoincareDeviceController_startCloseupPhotoPreview(long jarg1, RsPoincareDeviceController jarg1_, long jarg2, DeviceCloseupPhotoPreviewRequest jarg2_);
  public final static native void RsPoincareDeviceController_stopCloseupPhotoPreview(long jarg1, RsPoincareDeviceController jarg1_);
  public final static native void RsPoincareDeviceController_setCloseupPhotoStateCallback(long jarg1, RsPoincareDeviceController jarg1_, long jarg2, RsDeviceCloseupPhotoStateCallback jarg2_);
  public final static native void RsPoincareDeviceController_requestCloseupPhotoCapture(long jarg1, RsPoincareDeviceController jarg1_, long jarg2, DeviceCloseupPhotoCaptureRequest jarg2_);
  /**
   * Registers the RsHandleCloseupPhotoStateCallback whose closeupPhotoSynchronizedResult upcall
   * carries HandleCloseupPhotoState changes.
   */
  public final static native void RsPoincareDeviceController_setHandleCloseupPhotoStateCallback(long jarg1, RsPoincareDeviceController jarg1_, long jarg2, RsHandleCloseupPhotoStateCallback jarg2_);
  public final static native long new_RsPoincareDeviceController();
  public final static native void delete_RsPoincareDeviceController(long jarg1);
  /**
   * setConnectStateCallback takes a single callback. addConnectStateCallback and
   * removeConnectStateCallback below key callbacks by a String, so a callback added under a key is
   * removed by passing that same key.
   */
  public final static native void RsPoincareDeviceController_setConnectStateCallback(long jarg1, RsPoincareDeviceController jarg1_, long jarg2, RsDeviceConnectStateCallback jarg2_);
  public final static native void RsPoincareDeviceController_setShootStateCallback(long jarg1, RsPoincareDeviceController jarg1_, long jarg2, RsDeviceShootStateCallback jarg2_);
  /**
   * getShootState returns the raw native int. Decoding it into DeviceShootState is left to the
   * caller, using the same numbering the shootStateChanged upcall decodes with swigToEnum.
   */
  public final static native int RsPoincareDeviceController_getShootState(long jarg1, RsPoincareDeviceController jarg1_);
  /**
   * getShootContext returns an address that a caller must wrap as a DeviceShootScanContext before
   * reading its fields.
   */
  public final static native long RsPoincareDeviceController_getShootContext(long jarg1, RsPoincareDeviceController jarg1_);
  /**
   * startShootScan takes a full request struct, finishScan takes a String, and resumeScan takes a
   * DeviceResumeScanRequest. Progress for each is reported through the shoot callback upcalls, not
   * return values.
   */
  public final static native void RsPoincareDeviceController_startShootScan(long jarg1, RsPoincareDeviceController jarg1_, long jarg2, DeviceShootScanRequest jarg2_);
  public final static native void RsPoincareDeviceController_finishScan(long jarg1, RsPoincareDeviceController jarg1_, String jarg2);
  public final static native void RsPoincareDeviceController_resumeScan(long jarg1, RsPoincareDeviceController jarg1_, long jarg2, DeviceResumeScanRequest jarg2_);
  public final static native void RsPoincareDeviceController_requestDeviceScanList(long jarg1, RsPoincareDeviceController jarg1_, long jarg2, RsApiJsonCallback jarg2_);
  public final static native void RsPoincareDeviceController_requestFullTrack(long jarg1, RsPoincareDeviceController jarg1_, String jarg2, long jarg3, RsApiJsonCallback jarg3_);
  public final static native void RsPoincareDeviceController_requestPointCloudSliceIndex(long jarg1, RsPoincareDeviceController jarg1_, String jarg2, String jarg3, long jarg4, RsApiJsonCallback jarg4_);
  public final static native void RsPoincareDeviceController_requestPointCloudSlice(long jarg1, RsPoincareDeviceController jarg1_, String jarg2, String jarg3, long jarg4, RsApiJsonCallback jarg4_);
  public final static native void RsPoincareDeviceController_addConnectStateCallback(long jarg1, RsPoincareDeviceController jarg1_, String jarg2, long jarg3, RsDeviceConnectStateCallback jarg3_);
  public final static native void RsPoincareDeviceController_removeConnectStateCallback(long jarg1, RsPoincareDeviceController jarg1_, String jarg2);
  /**
   * connect takes a String, reactive and disconnect take only the controller, and getConnectState
   * returns a raw int. Changes also reach Java through the connectStateChanged upcall.
   */
  public final static native void RsPoincareDeviceController_connect(long jarg1, RsPoincareDeviceController jarg1_, String jarg2);
  public final static native void RsPoincareDeviceController_reactive(long jarg1, RsPoincareDeviceController jarg1_);
  public final static native void RsPoincareDeviceController_disconnect(long jarg1, RsPoincareDeviceController jarg1_);
  public final static native int RsPoincareDeviceController_getConnectState(long jarg1, RsPoincareDeviceController jarg1_);
  /**
   * getDeviceWifiInfo returns an address to wrap as DeviceWifiInfo. getDeviceNodeName and
   * getIsSupportProductRawData return their values directly.
   */
  public final static native long RsPoincareDeviceController_getDeviceWifiInfo(long jarg1, RsPoincareDeviceController jarg1_);
  public final static native String RsPoincareDeviceController_getDeviceNodeName(long jarg1, RsPoincareDeviceController jarg1_);
  public final static native boolean RsPoincareDeviceController_getIsSupportProductRawData(long jarg1, RsPoincareDeviceController jarg1_);
  public final static native void RsPoincareDeviceController_requestDeviceScanUploadState(long jarg1, RsPoincareDeviceController jarg1_, String jarg2, long jarg3, RsApiJsonCallback jarg3_);
  public final static native void RsPoincareDeviceController_requestDeviceScanRemove(long jarg1, RsPoincareDeviceController jarg1_, String jarg2, long jarg3, RsApiJsonCallback jarg3_);
  public final static native void RsPoincareDeviceController_requestDeviceScanUpdateMeta(long jarg1, RsPoincareDeviceController jarg1_, String jarg2, String jarg3, long jarg4, RsApiJsonCallback jarg4_);
  public final static native void RsPoincareDeviceController_requestDeviceConnectWifi(long jarg1, RsPoincareDeviceController jarg1_, String jarg2, String jarg3, long jarg4, RsApiJsonCallback jarg4_);
  public final static native void RsPoincareDeviceController_requestDeviceWifiInfo(long jarg1, RsPoincareDeviceController jarg1_, long jarg2, RsApiJsonCallback jarg2_);
  /**
   * requestResumeScanUpload takes four Strings before its callback pair, the most String arguments
   * of any controller call here.
   */
  public final static native void RsPoincareDeviceController_requestResumeScanUpload(long jarg1, RsPoincareDeviceController jarg1_, String jarg2, String jarg3, String jarg4, String jarg5, long jarg6, RsApiJsonCallback jarg6_);
  /**
   * requestSetUpdateUrl takes a MapSS as an address and proxy pair. The map must be filled through
   * the MapSS methods below before this call.
   */
  public final static native void RsPoincareDeviceController_requestSetUpdateUrl(long jarg1, RsPoincareDeviceController jarg1_, String jarg2, long jarg3, MapSS jarg3_, long jarg4, RsApiJsonCallback jarg4_);
  /**
   * requestUpdatePackage reports through an RsFileDownloadCallback, so its progress arrives
   * through the file download upcalls.
   */
  public final static native void RsPoincareDeviceController_requestUpdatePackage(long jarg1, RsPoincareDeviceController jarg1_, String jarg2, long jarg3, RsFileDownloadCallback jarg3_);
  public final static native void RsPoincareDeviceController_requestToConfirmAutoUpdate(long jarg1, RsPoincareDeviceController jarg1_, String jarg2, long jarg3, RsApiJsonCallback jarg3_);
  public final static native void RsPoincareDeviceController_requestSystemRpkgList(long jarg1, RsPoincareDeviceController jarg1_, long jarg2, RsApiJsonCallback jarg2_);
  public final static native void RsPoincareDeviceController_requestAutoUpdateStatus(long jarg1, RsPoincareDeviceController jarg1_, long jarg2, RsApiJsonCallback jarg2_);
  /**
   * rebootDevice takes no callback, unlike RsGaloisDeviceApiCenter_reboot, which takes an
   * RsApiJsonCallback.
   */
  public final static native void RsPoincareDeviceController_rebootDevice(long jarg1, RsPoincareDeviceController jarg1_);
  public final static native void RsPoincareDeviceController_deleteLogFile(long jarg1, RsPoincareDeviceController jarg1_, String jarg2, long jarg3, RsApiJsonCallback jarg3_);
  public final static native void RsPoincareDeviceController_downLogFile(long jarg1, RsPoincareDeviceController jarg1_, String jarg2, String jarg3, long jarg4, RsApiJsonCallback jarg4_);
  public final static native void RsPoincareDeviceController_requestSystemLogList(long jarg1, RsPoincareDeviceController jarg1_, long jarg2, RsApiJsonCallback jarg2_);
  public final static native void RsPoincareDeviceController_fetchDeviceStorageInfo(long jarg1, RsPoincareDeviceController jarg1_, long jarg2, RsApiJsonCallback jarg2_);
  /**
   * getDeviceBattery returns its int directly, not through a callback.
   */
  public final static native int RsPoincareDeviceController_getDeviceBattery(long jarg1, RsPoincareDeviceController jarg1_);
  public final static native void RsPoincareDeviceController_downloadScanCloudPreview(long jarg1, RsPoincareDeviceController jarg1_, String jarg2, String jarg3, long jarg4, RsApiJsonCallback jarg4_);
  /**
   * downloadFile pairs an RsFileDownloadRequest with an RsFileDownloadCallback. stopDownloadFile
   * identifies the download only by a String.
   */
  public final static native void RsPoincareDeviceController_downloadFile(long jarg1, RsPoincareDeviceController jarg1_, long jarg2, RsFileDownloadRequest jarg2_, long jarg3, RsFileDownloadCallback jarg3_);
  public final static native void RsPoincareDeviceController_stopDownloadFile(long jarg1, RsPoincareDeviceController jarg1_, String jarg2);
  /**
   * checkAndDownloadAllProductFiles takes three Strings and reports through the file download
   * upcalls.
   */
  public final static native void RsPoincareDeviceController_checkAndDownloadAllProductFiles(long jarg1, RsPoincareDeviceController jarg1_, String jarg2, String jarg3, String jarg4, long jarg5, RsFileDownloadCallback jarg5_);
  /**
   * Director hookup for RsdbLogCallback, with one plain and SwigExplicit pair matching the onLog
   * upcall.
   */
  public final static native void RsdbLogCallback_change_ownership(RsdbLogCallback jself, long jarg1, boolean jarg2);
  public final static native void RsdbLogCallback_director_connect(RsdbLogCallback obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void RsdbLogCallback_onLog(long jarg1, RsdbLogCallback jarg1_, int jarg2, String jarg3);
  public final static native void RsdbLogCallback_onLogSwigExplicitRsdbLogCallback(long jarg1, RsdbLogCallback jarg1_, int jarg2, String jarg3);
  public final static native long new_RsdbLogCallback();
  public final static native void delete_RsdbLogCallback(long jarg1);
  /**
   * RsdbLog_setCallback takes no RsdbLog address. The callback is therefore not attached to any
   * RsdbLog created with new_RsdbLog.
   */
  public final static native void RsdbLog_setCallback(long jarg1, RsdbLogCallback jarg1_);
  public final static native long new_RsdbLog();
  public final static native void delete_RsdbLog(long jarg1);
  public final static native void StdVectorString_clear(long jarg1, StdVectorString jarg1_);
  /**
   * Per SWIG's vector wrapper, __SWIG_0 appends and __SWIG_1 inserts at an index, shifting later
   * elements right; the index may equal the size. For example, inserting "x" at 1 into [a, b]
   * gives [a, x, b]. An index outside the allowed range raises IndexOutOfBoundsException.
   */
  public final static native void StdVectorString_doAdd__SWIG_0(long jarg1, StdVectorString jarg1_, String jarg2);
  public final static native void StdVectorString_doAdd__SWIG_1(long jarg1, StdVectorString jarg1_, int jarg2, String jarg3);
  public final static native int StdVectorString_doCapacity(long jarg1, StdVectorString jarg1_);
  public final static native String StdVectorString_doGet(long jarg1, StdVectorString jarg1_, int jarg2);
  /**
   * doRemove returns the removed element and doSet returns the value it replaced. Both require an
   * index below the current size.
   */
  public final static native String StdVectorString_doRemove(long jarg1, StdVectorString jarg1_, int jarg2);
  /**
   * Removes the half-open range from jarg2 up to, but not including, jarg3. On [a, b, c, d], a
   * call with 1 and 3 removes b and c and leaves [a, d].
   */
  public final static native void StdVectorString_doRemoveRange(long jarg1, StdVectorString jarg1_, int jarg2, int jarg3);
  /**
   * doReserve changes capacity only. doCapacity may then exceed doSize, while the element count
   * stays the same.
   */
  public final static native void StdVectorString_doReserve(long jarg1, StdVectorString jarg1_, int jarg2);
  public final static native String StdVectorString_doSet(long jarg1, StdVectorString jarg1_, int jarg2, String jarg3);
  public final static native int StdVectorString_doSize(long jarg1, StdVectorString jarg1_);
  public final static native boolean StdVectorString_isEmpty(long jarg1, StdVectorString jarg1_);
  /**
   * Three constructors: _0 creates an empty vector, _1 copies another vector, and _2 fills a
   * vector with a count of one value. For example, 2 and "a" give ["a", "a"].
   */
  public final static native long new_StdVectorString__SWIG_0();
  public final static native long new_StdVectorString__SWIG_1(long jarg1, StdVectorString jarg1_);
  public final static native long new_StdVectorString__SWIG_2(int jarg1, String jarg2);
  public final static native void delete_StdVectorString(long jarg1);
  /**
   * MapSS maps String keys to String values. find returns an iterator address that equals end when
   * the key is absent, while containsImpl and sizeImpl answer directly.
   */
  public final static native void MapSS_clear(long jarg1, MapSS jarg1_);
  public final static native long MapSS_find(long jarg1, MapSS jarg1_, String jarg2);
  /**
   * putUnchecked writes the value under the key, replacing any existing one. removeUnchecked
   * erases the entry at a given iterator, so that iterator must point at a real entry, for example
   * one from find checked against end.
   */
  public final static native void MapSS_putUnchecked(long jarg1, MapSS jarg1_, String jarg2, String jarg3);
  public final static native void MapSS_removeUnchecked(long jarg1, MapSS jnarg1_, long jtarg1, MapSS.Iterator jtarg1_);
  public final static native boolean MapSS_containsImpl(long jarg1, MapSS jarg1_, String jarg2);
  public final static native int MapSS_sizeImpl(long jarg1, MapSS jarg1_);
  public final static native boolean MapSS_isEmpty(long jarg1, MapSS jarg1_);
  /**
   * Iteration runs from begin to end. Compare the current iterator with end using isNot before
   * each getKey, getValue or getNextUnchecked, since none of those checks for end themselves.
   */
  public final static native long MapSS_begin(long jarg1, MapSS jarg1_);
  public final static native long MapSS_end(long jarg1, MapSS jarg1_);
  public final static native long new_MapSS__SWIG_0();
  public final static native long new_MapSS__SWIG_1(long jarg1, MapSS jarg1_);
  public final static native void delete_MapSS(long jarg1);
  public final static native boolean MapSS_Iterator_isNot(long jarg1, MapSS.Iterator jarg1_, long jtarg1, MapSS.Iterator jtarg1_);
  public final static native String MapSS_Iterator_getKey(long jarg1, MapSS.Iterator jarg1_);
  public final static native String MapSS_Iterator_getValue(long jarg1, MapSS.Iterator jarg1_);
  /**
   * setValue writes through the iterator into the map entry it points at, changing the map itself.
   */
  public final static native void MapSS_Iterator_setValue(long jarg1, MapSS.Iterator jarg1_, String jarg2);
  public final static native long MapSS_Iterator_getNextUnchecked(long jarg1, MapSS.Iterator jarg1_);
  public final static native void delete_MapSS_Iterator(long jarg1);
  /**
   * DoubleVectorVector elements are DoubleVector objects. Adds and sets take an address and proxy
   * pair, while get, remove and set return addresses the caller must wrap.
   */
  public final static native void DoubleVectorVector_doAdd__SWIG_0(long jarg1, DoubleVectorVector jarg1_, long jarg2, DoubleVector jarg2_);
  public final static native void DoubleVectorVector_doAdd__SWIG_1(long jarg1, DoubleVectorVector jarg1_, int jarg2, long jarg3, DoubleVector jarg3_);
  public final static native long DoubleVectorVector_doRemove(long jarg1, DoubleVectorVector jarg1_, int jarg2);
  public final static native long DoubleVectorVector_doGet(long jarg1, DoubleVectorVector jarg1_, int jarg2);
  public final static native long DoubleVectorVector_doSet(long jarg1, DoubleVectorVector jarg1_, int jarg2, long jarg3, DoubleVector jarg3_);
  public final static native int DoubleVectorVector_doSize(long jarg1, DoubleVectorVector jarg1_);
  public final static native boolean DoubleVectorVector_isEmpty(long jarg1, DoubleVectorVector jarg1_);
  public final static native void DoubleVectorVector_clear(long jarg1, DoubleVectorVector jarg1_);
  public final static native int DoubleVectorVector_doCapacity(long jarg1, DoubleVectorVector jarg1_);
  public final static native void DoubleVectorVector_doReserve(long jarg1, DoubleVectorVector jarg1_, int jarg2);
  public final static native long new_DoubleVectorVector__SWIG_0();
  public final static native long new_DoubleVectorVector__SWIG_1(long jarg1, DoubleVectorVector jarg1_);
  /**
   * Fills a new outer vector with a count of one DoubleVector value. For example, 3 and an empty
   * vector give three empty inner vectors.
   */
  public final static native long new_DoubleVectorVector__SWIG_2(int jarg1, long jarg2, DoubleVector jarg2_);
  public final static native void DoubleVectorVector_doRemoveRange(long jarg1, DoubleVectorVector jarg1_, int jarg2, int jarg3);
  public final static native void delete_DoubleVectorVector(long jarg1);
  /**
   * FloatVectorVector follows the same layout as DoubleVectorVector, with FloatVector elements
   * passed and returned by address.
   */
  public final static native void FloatVectorVector_doAdd__SWIG_0(long jarg1, FloatVectorVector jarg1_, long jarg2, FloatVector jarg2_);
  public final static native void FloatVectorVector_doAdd__SWIG_1(long jarg1, FloatVectorVector jarg1_, int jarg2, long jarg3, FloatVector jarg3_);
  public final static native long FloatVectorVector_doRemove(long jarg1, FloatVectorVector jarg1_, int jarg2);
  public final static native long FloatVectorVector_doGet(long jarg1, FloatVectorVector jarg1_, int jarg2);
  public final static native long FloatVectorVector_doSet(long jarg1, FloatVectorVector jarg1_, int jarg2, long jarg3, FloatVector jarg3_);
  public final static native int FloatVectorVector_doSize(long jarg1, FloatVectorVector jarg1_);
  public final static native boolean FloatVectorVector_isEmpty(long jarg1, FloatVectorVector jarg1_);
  public final static native void FloatVectorVector_clear(long jarg1, FloatVectorVector jarg1_);
  public final static native int FloatVectorVector_doCapacity(long jarg1, FloatVectorVector jarg1_);
  public final static native void FloatVectorVector_doReserve(long jarg1, FloatVectorVector jarg1_, int jarg2);
  public final static native long new_FloatVectorVector__SWIG_0();
  public final static native long new_FloatVectorVector__SWIG_1(long jarg1, FloatVectorVector jarg1_);
  public final static native long new_FloatVectorVector__SWIG_2(int jarg1, long jarg2, FloatVector jarg2_);
  public final static native void FloatVectorVector_doRemoveRange(long jarg1, FloatVectorVector jarg1_, int jarg2, int jarg3);
  public final static native void delete_FloatVectorVector(long jarg1);
  /**
   * DoubleVector elements cross as Java doubles. doSet returns the old value: on [1.0], setting
   * index 0 to 2.5 returns 1.0 and leaves [2.5].
   */
  public final static native void DoubleVector_doAdd__SWIG_0(long jarg1, DoubleVector jarg1_, double jarg2);
  public final static native void DoubleVector_doAdd__SWIG_1(long jarg1, DoubleVector jarg1_, int jarg2, double jarg3);
  public final static native double DoubleVector_doRemove(long jarg1, DoubleVector jarg1_, int jarg2);
  public final static native double DoubleVector_doGet(long jarg1, DoubleVector jarg1_, int jarg2);
  public final static native double DoubleVector_doSet(long jarg1, DoubleVector jarg1_, int jarg2, double jarg3);
  public final static native int DoubleVector_doSize(long jarg1, DoubleVector jarg1_);
  public final static native boolean DoubleVector_isEmpty(long jarg1, DoubleVector jarg1_);
  public final static native void DoubleVector_clear(long jarg1, DoubleVector jarg1_);
  public final static native int DoubleVector_doCapacity(long jarg1, DoubleVector jarg1_);
  public final static native void DoubleVector_doReserve(long jarg1, DoubleVector jarg1_, int jarg2);
  public final static native long new_DoubleVector__SWIG_0();
  public final static native long new_DoubleVector__SWIG_1(long jarg1, DoubleVector jarg1_);
  public final static native long new_DoubleVector__SWIG_2(int jarg1, double jarg2);
  public final static native void DoubleVector_doRemoveRange(long jarg1, DoubleVector jarg1_, int jarg2, int jarg3);
  public final static native void delete_DoubleVector(long jarg1);
  /**
   * FloatVector elements cross as Java floats. This is the container type the onReceivePointCloud
   * upcall wraps.
   */
  public final static native void FloatVector_doAdd__SWIG_0(long jarg1, FloatVector jarg1_, float jarg2);
  public final static native void FloatVector_doAdd__SWIG_1(long jarg1, FloatVector jarg1_, int jarg2, float jarg3);
  public final static native float FloatVector_doRemove(long jarg1, FloatVector jarg1_, int jarg2);
  public final static native float FloatVector_doGet(long jarg1, FloatVector jarg1_, int jarg2);
  public final static native float FloatVector_doSet(long jarg1, FloatVector jarg1_, int jarg2, float jarg3);
  public final static native int FloatVector_doSize(long jarg1, FloatVector jarg1_);
  public final static native boolean FloatVector_isEmpty(long jarg1, FloatVector jarg1_);
  public final static native void FloatVector_clear(long jarg1, FloatVector jarg1_);
  public final static native int FloatVector_doCapacity(long jarg1, FloatVector jarg1_);
  public final static native void FloatVector_doReserve(long jarg1, FloatVector jarg1_, int jarg2);
  public final static native long new_FloatVector__SWIG_0();
  public final static native long new_FloatVector__SWIG_1(long jarg1, FloatVector jarg1_);
  public final static native long new_FloatVector__SWIG_2(int jarg1, float jarg2);
  public final static native void FloatVector_doRemoveRange(long jarg1, FloatVector jarg1_, int jarg2, int jarg3);
  public final static native void delete_FloatVector(long jarg1);
  /**
   * Int32Vector elements cross as Java ints. Its methods follow the same add, get, set and remove
   * layout as the other vectors.
   */
  public final static native void Int32Vector_doAdd__SWIG_0(long jarg1, Int32Vector jarg1_, int jarg2);
  public final static native void Int32Vector_doAdd__SWIG_1(long jarg1, Int32Vector jarg1_, int jarg2, int jarg3);
  public final static native int Int32Vector_doRemove(long jarg1, Int32Vector jarg1_, int jarg2);
  public final static native int Int32Vector_doGet(long jarg1, Int32Vector jarg1_, int jarg2);
  public final static native int Int32Vector_doSet(long jarg1, Int32Vector jarg1_, int jarg2, int jarg3);
  public final static native int Int32Vector_doSize(long jarg1, Int32Vector jarg1_);
  public final static native boolean Int32Vector_isEmpty(long jarg1, Int32Vector jarg1_);
  public final static native void Int32Vector_clear(long jarg1, Int32Vector jarg1_);
  public final static native int Int32Vector_doCapacity(long jarg1, Int32Vector jarg1_);
  public final static native void Int32Vector_doReserve(long jarg1, Int32Vector jarg1_, int jarg2);
  public final static native long new_Int32Vector__SWIG_0();
  public final static native long new_Int32Vector__SWIG_1(long jarg1, Int32Vector jarg1_);
  public final static native long new_Int32Vector__SWIG_2(int jarg1, int jarg2);
  public final static native void Int32Vector_doRemoveRange(long jarg1, Int32Vector jarg1_, int jarg2, int jarg3);
  public final static native void delete_Int32Vector(long jarg1);
  /**
   * Int64Vector elements cross as Java longs. This is the container type the onReceiveTrajectory
   * upcall wraps.
   */
  public final static native void Int64Vector_doAdd__SWIG_0(long jarg1, Int64Vector jarg1_, long jarg2);
  public final static native void Int64Vector_doAdd__SWIG_1(long jarg1, Int64Vector jarg1_, int jarg2, long jarg3);
  public final static native long Int64Vector_doRemove(long jarg1, Int64Vector jarg1_, int jarg2);
  public final static native long Int64Vector_doGet(long jarg1, Int64Vector jarg1_, int jarg2);
  public final static native long Int64Vector_doSet(long jarg1, Int64Vector jarg1_, int jarg2, long jarg3);
  public final static native int Int64Vector_doSize(long jarg1, Int64Vector jarg1_);
  public final static native boolean Int64Vector_isEmpty(long jarg1, Int64Vector jarg1_);
  public final static native void Int64Vector_clear(long jarg1, Int64Vector jarg1_);
  public final static native int Int64Vector_doCapacity(long jarg1, Int64Vector jarg1_);
  public final static native void Int64Vector_doReserve(long jarg1, Int64Vector jarg1_, int jarg2);
  public final static native long new_Int64Vector__SWIG_0();
  public final static native long new_Int64Vector__SWIG_1(long jarg1, Int64Vector jarg1_);
  public final static native long new_Int64Vector__SWIG_2(int jarg1, long jarg2);
  public final static native void Int64Vector_doRemoveRange(long jarg1, Int64Vector jarg1_, int jarg2, int jarg3);
  public final static native void delete_Int64Vector(long jarg1);
  /**
   * Per SWIG, this native setup records the SwigDirector_ methods above so native code can call
   * back into them. No director upcall can reach Java until it has run.
   */
  private final static native void swig_module_init();
  static {
    // Runs once, when the JVM initializes this class and before any static method here executes.
    // If the native library is not loaded yet, this throws UnsatisfiedLinkError, the class fails
    // to initialize, and later uses fail with NoClassDefFoundError.
    swig_module_init();
  }
}
