/*
 * Declares the Java entry points into the native sdk_core_jni library as static native methods, so
 * every call runs native code loaded by the static initializer. The methods cover configuration
 * setters (log, server, DNS, caller, BDS format, coordinate system), lifecycle calls (initSDK,
 * auth, start, stop, cleanUpSDK), uploads (GGA, observations, resolve status, files), and requests
 * that take a callback object from the wrapper package. Every method except registerCallback
 * returns an int.
 */
package com.melvelia.sdk.core;

import com.melvelia.sdk.configs.LogConfig;
import com.melvelia.sdk.core.wrapper.RtcmSDKActivateCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKApplyAECallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKAuditDSKCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKDownloadFileCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKEncConfigCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKFileUploadCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKGeoFenceCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKGetCoordSysCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKGetLssrBeamCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKGetNosrEpochConfigCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKGetNssrEpochConfigCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKGetOnlineCapInfoCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKNotifyDemoStartupCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKQueryCapabilitiesCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKQueryDemoCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKQueryExecStrategyCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKQueryResPackCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKResolveTaskResultCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKResolveTaskStatusCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKResolveTaskSubCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKResumeDSKCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKSetCoordCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKSetNosrEpochConfigCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKSetNssrEpochConfigCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKStarXConfigCallback;
import com.melvelia.sdk.model.DownloadFileInfo;
import com.melvelia.sdk.model.NosrCoordEpochConfig;
import com.melvelia.sdk.model.NssrCoordEpochConfig;
import com.melvelia.sdk.model.ResolveTaskQueryInfo;
import com.melvelia.sdk.model.ResolveTaskSubInfo;
import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * Has no fields and only static methods, so no Java-side state is kept between calls.
 */
public class JNIWrapper {

    static {
        AppMethodBeat.i(87552);
        // Runs once, when the class is first initialized, which happens on the first call to any
        // method here; on Android the short name resolves to libsdk_core_jni.so. If loading fails,
        // class initialization throws UnsatisfiedLinkError, and every later use of JNIWrapper
        // throws NoClassDefFoundError.
        System.loadLibrary("sdk_core_jni");
        AppMethodBeat.o(87552);
    }

    public static native int configLog(LogConfig logConfig);

    public static native int updateOfflineLssrKey(String lssrKey);

    public static native int setOssConfig(int sateId, int modeType);

    /**
     * Unlike sendGga, this ties the GGA sentence to a capability id, which has the same int type
     * as CapInfo.capId.
     */
    public static native int uploadGGAByCapId(int capId, String gga);

    public static native int getStarXConfig(int chipType, RtcmSDKStarXConfigCallback callback);

    public static native int requestEPH(int sateId);

    /**
     * The four string parameters line up by name with Account's key, secret, deviceId and
     * deviceType fields; authMode is passed as a separate int.
     */
    public static native int initSDK(int authMode,String account, String secret, String deviceId, String deviceType);

    public static native int auth();

    /**
     * The only void method here, so a failed registration gives no return code to check.
     */
    public static native void registerCallback(RtcmSDKCallback callback);

    public static native int getNosrCoordEpochConfig(RtcmSDKGetNosrEpochConfigCallback callback);

    /**
     * Five of the eight parameters are Strings, including keyType, so swapping any two of them
     * still compiles; keep the positional order exact.
     */
    public static native int uploadFile(String fileName, int fileType, String fileFormat, String key, String name,
                                        int type, String keyType, RtcmSDKFileUploadCallback fileUploadCallback);


    public static native int getNssrCoordEpochConfig(RtcmSDKGetNssrEpochConfigCallback callback);

    public static native int sendCmd(int cmdType, byte[] cmd, RtcmSDKEncConfigCallback encConfigCallback);

    public static native int queryExecStrategy(RtcmSDKQueryExecStrategyCallback execStrategyCallback);

    public static native int geofenceQuery(RtcmSDKGeoFenceCallback geoFenceCallback);

    /**
     * bDSK and bDSIK share a type, so the compiler cannot catch them being passed in the wrong
     * order.
     */
    public static native int auditDSK(byte[] bDSK, byte[] bDSIK, RtcmSDKAuditDSKCallback auditDSKCallback);

    public static native int getCoordSys(RtcmSDKGetCoordSysCallback coordSysCallback);

    public static native int uploadObservation(ObservationInfo observationInfo);

    public static native int resolveTaskSubmit(ResolveTaskSubInfo resolveTaskSubInfo, RtcmSDKResolveTaskSubCallback resolveTaskSubCallback);

    public static native int resolveQueryTaskStatus(ResolveTaskQueryInfo resolveTaskQueryInfo, RtcmSDKResolveTaskStatusCallback resolveTaskStatusCallback);


    public static native int resolveQueryTaskResult(ResolveTaskQueryInfo resolveTaskQueryInfo, RtcmSDKResolveTaskResultCallback resolveTaskResultCallback);

    public static native int applyAccuracyEnhancement(RtcmSDKApplyAECallback applyAECallback);

    public static native int uploadResolveStatus(ResolveStatusInfo resolveStatusInfo);

    public static native int updateCapsConfig();

    public static native int cleanUpSDK();

    public static native int queryCapabilities(RtcmSDKQueryCapabilitiesCallback queryCapabilitiesCallback);

    public static native int stop(int instType);

    public static native int configStarxPublibKey(String publibKey);

    public static native int downloadFile(DownloadFileInfo downloadFileInfo, RtcmSDKDownloadFileCallback downloadFileCallback);

    public static native int getOnlineCapInfo(RtcmSDKGetOnlineCapInfoCallback getOnlineCapInfoCallback);

    public static native int resumeDSK(RtcmSDKResumeDSKCallback resumeDSKCallback);

    public static native int queryDemo(RtcmSDKQueryDemoCallback queryDemoCallback);

    /**
     * Takes a caller-created result object and no callback, so anything beyond the int return can
     * reach the caller only through that object.
     */
    public static native int updateOfflineLssrRegCode(String regCode, UpdateLssrRegCodeResult updateLssrRegCodeResult);

    public static native int notifyDemoStartup(RtcmSDKNotifyDemoStartupCallback notifyDemoStartupCallback);

    /**
     * Java arrays cannot be resized, so anything native code writes into encSidiffCfg is limited
     * to the length the caller allocated.
     */
    public static native int encodeSidiffData(int cmdType, byte[] sidiffCfg, byte[] encSidiffCfg);

    public static native int activate(int[] pids, RtcmSDKActivateCallback activateCallback);

    /**
     * useHttps is an int rather than a boolean and is passed to native code as given.
     */
    public static native int setServerConfig(String servUrl, int servPort, String servUri, int useHttps);

    public static native int setCoordSys(int coordSys, RtcmSDKSetCoordCallback coordCallback);

    public static native int queryResPackRequest(String serviceCode, String packType, int offset, RtcmSDKQueryResPackCallback queryResPackCallback);

    public static native int lssrBeamRequest(RtcmSDKGetLssrBeamCallback lssrBeamCallback);

    public static native int setDnsServer(String servUrl);

    public static native int setCallerInfo(String callerName, String callerValue);

    public static native int setNosrCoordEpochConfig(NosrCoordEpochConfig nosrCoordEpochConfig, RtcmSDKSetNosrEpochConfigCallback nosrEpochConfigCallback);

    public static native int setNssrCoordEpochConfig(NssrCoordEpochConfig nssrCoordEpochConfig, RtcmSDKSetNssrEpochConfigCallback nssrEpochConfigCallback);

    public static native int start(int type);

    /**
     * Variant of start that also passes a StartCapParam object.
     */
    public static native int startWithParams(int type, StartCapParam param);

    public static native int setBdsFormat(int format);

    public static native int sendGga(String gga);

    /**
     * length is passed explicitly alongside configValue rather than taken from the array, and
     * configId is a long, unlike the int ids elsewhere.
     */
    public static native int decryptStarXConfig(String configKey, long configId, byte[] configValue, int length);
}
