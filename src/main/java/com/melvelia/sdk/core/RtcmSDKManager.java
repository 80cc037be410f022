/*
 * Wraps a native positioning SDK behind a singleton whose public calls each post a numbered
 * Message to a dedicated HandlerThread and then block the caller until that thread stores the
 * native return code. init pushes logging, server, OSS, BDS format and key settings to JNIWrapper,
 * starts the "rtcm_service" thread, registers the global callback and sends message 0. Later calls
 * need that thread and return -4 while it is absent. RtcmService is the only place the native
 * calls run, so they execute one at a time in queue order, and each writes its result into its own
 * RtcmLock and notifies it. cleanup sends message 5 and tears the thread down only when it returns
 * 0, after which init can build everything again.
 */
package com.melvelia.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.melvelia.sdk.configs.AccountInfo;
import com.melvelia.sdk.configs.LogConfig;
import com.melvelia.sdk.configs.OssConfig;
import com.melvelia.sdk.configs.SDKConfig;
import com.melvelia.sdk.configs.ServerInfo;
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
import com.melvelia.sdk.types.BdsFormat;
import com.melvelia.sdk.types.LogType;
import com.melvelia.sdk.util.LogUtil;
import com.melvelia.sdk.util.RuntimeUtil;

public class RtcmSDKManager implements IRtcmSDKManager {

    /**
     * Created on the first getInstance call and reused afterwards; cleanup does not clear it, so a
     * later init works on the same object.
     */
    public static RtcmSDKManager instance;

    /**
     * Non-null only between a fully successful configuration pass in init and a cleanup that
     * returned 0. authenticate, startCapability, sendGga and cleanup test it and return -4 when it
     * is null.
     */
    public Handler serviceHandler;
    /**
     * Built from the Looper supplied in SDKConfig on each configuration pass and handed to every
     * callback wrapper. cleanup leaves it in place, and the next configuration pass replaces it.
     */
    public Handler callbackHandler;
    /**
     * Backing thread for serviceHandler; only a cleanup that returned 0 quits and drops it.
     */
    public HandlerThread handlerThread;

    /**
     * Each operation has its own monitor, so a result written for one message cannot be read by a
     * caller waiting on another. count carries the native return code from the service thread back
     * to the blocked caller.
     */
    public final RtcmLock initLock = new RtcmLock("init");  // 初始化
    public final RtcmLock authLock = new RtcmLock("auth"); // 鉴权
    public final RtcmLock startLock = new RtcmLock("start"); //开始增强服务
    public final RtcmLock stopLock = new RtcmLock("stop");  //停止增强服务
    public final RtcmLock sendGgaLock = new RtcmLock("sendGga");  //发送GGA数据
    public final RtcmLock cleanupLock = new RtcmLock("cleanup"); //取消初始化
    public final RtcmLock activateLock = new RtcmLock("activate"); //产品激活
    public final RtcmLock setCoordLock = new RtcmLock("setcoord"); //设置坐标系
    public final RtcmLock getCoordLock = new RtcmLock("getcoord"); //获取坐标系
    public final RtcmLock auditDskLock = new RtcmLock("auditDSK"); //审核动态秘钥
    public final RtcmLock encConfigLock = new RtcmLock("encConfig"); //动态秘钥加密配置下发
    public final RtcmLock fileUploadLock = new RtcmLock("fileUpload");  //上传文件

    public final RtcmLock startWithParamsLock = new RtcmLock("startWithParams"); //带参开启增强服务
    public final RtcmLock uploadGgaLock = new RtcmLock("uploadGGA"); //按能力ID上传GGA
    public final RtcmLock requestEphLock = new RtcmLock("requestEPH"); // 申请星历服务
    public final RtcmLock resPackLock = new RtcmLock("resPack"); // 资源包查询服务
    public final RtcmLock starXCfgLock = new RtcmLock("starXCfg"); //获取StarX加密配置
    public final RtcmLock decStarXCfgLock = new RtcmLock("decStarXCfg"); // StarX 加密配置解密

    public final RtcmLock registerDcLock = new RtcmLock("registerDC");
    public final RtcmLock applyAeLock = new RtcmLock("applyAE"); //增强服务测量精度加强申请
    public final RtcmLock uploadObsLock = new RtcmLock("uploadOBS"); //上传观测数据
    public final RtcmLock uploadResStatusLock = new RtcmLock("uploadResStatus"); //上传解算状态
    public final RtcmLock updateCapsCfgLock = new RtcmLock("updateCapsCfg"); //更新能力配置
    public final RtcmLock onlineCapInfoLock = new RtcmLock("getOnlineCapInfo"); //获取在线能力信息
    public final RtcmLock queryDemoLock = new RtcmLock("queryDemoLock"); //查询demo
    public final RtcmLock notifyDemoStartupLock = new RtcmLock("notifyDemoStartupLock"); //通知demo启动
    public final RtcmLock encodeSidiffDataLock = new RtcmLock("encodeSidiffDataLock"); //SIDIFF差分数据编码

    public final RtcmLock updateLssrKeyLock = new RtcmLock("updateLssrKeyLock"); //更新离线LSSR秘钥
    public final RtcmLock updateLssrRegCodeLock = new RtcmLock("updateLssrRegCodeLock"); //更新离线LSSR regCode
    public final RtcmLock lssrBeamLock = new RtcmLock("getLssrBeamLock"); //获取LSSR波束
    public final RtcmLock nssrCoordEpochConfigLock = new RtcmLock("getNssrCoordEpochConfig"); //获取NSSR坐标历元配置
    public final RtcmLock setNssrCoordEpochConfigLock = new RtcmLock("setNssrCoordEpochConfig"); //设置NSSR坐标历元配置
    public final RtcmLock nosrCoordEpochConfigLock = new RtcmLock("getNosrCoordEpochConfig"); //获取NOSR坐标历元配置
    public final RtcmLock setNosrCoordEpochConfigLock = new RtcmLock("setNosrCoordEpochConfig"); //设置NOSR坐标历元配置
    public final RtcmLock geofenceQueryLock = new RtcmLock("geofenceQueryLock"); //查询电子围栏
    public final RtcmLock downloadFileLock = new RtcmLock("downloadFileLock"); //下载文件

    public final RtcmLock queryCapabilitiesLock = new RtcmLock("queryCapabilitiesLocks"); //查询能力
    public final RtcmLock resolveTaskSubLock = new RtcmLock("resolveTaskSubLock"); //提交解算任务
    public final RtcmLock resolveQueryTaskStatusLock = new RtcmLock("resolveQueryTaskStatusLock"); //查询解算任务状态
    public final RtcmLock resolveQueryTaskResultLock = new RtcmLock("resolveQueryTaskResultLock"); //获取解算任务解算结果
    public final RtcmLock queryExecStrategyLock = new RtcmLock("queryExecStrategyLock"); //查询执行策略
    public final RtcmLock resumeDskLock = new RtcmLock("resumeDSKLock"); //恢复动态秘钥

    /**
     * Logging is switched on at construction, so the init trace is written even before any
     * LogConfig has been applied.
     */
    public RtcmSDKManager() {
        LogUtil.setEnabled(true);
    }

    /**
     * Synchronized so that threads racing on the first call build only one instance. The context
     * goes to RuntimeUtil on every call, even when the instance already exists, so the latest
     * caller's context replaces the earlier one. A null context throws before anything changes.
     */
    public static synchronized RtcmSDKManager getInstance(Context context) {
        if (null == context) {
            throw new RuntimeException("context must be not NULL");
        }
        RuntimeUtil.setContext(context);
        if (null == instance) {
            instance = new RtcmSDKManager();
        }
        return instance;
    }

    /**
     * Configuration runs only while serviceHandler is null, which means on the first call or after
     * a successful cleanup. A repeated init skips it, re-registers the global callback and sends
     * message 0 again. Any negative native result during configuration is returned at once and
     * leaves serviceHandler null, so the next init repeats the whole configuration.
     */
    public final int init(SDKConfig sdkConfig) {
        LogUtil.logInfoDefaultTag("invoke init");
        if (null == sdkConfig) {
            throw new RuntimeException("SDK config can not be null.");
        }
        if (null == serviceHandler) {
            ServerInfo serverInfo = sdkConfig.getServerInfo();
            OssConfig ossConfig = sdkConfig.getOssConfig();
            BdsFormat format = sdkConfig.getBdsFormat();
            String dnsServer = sdkConfig.getAppId();
            String starxPublicKey = sdkConfig.getAppSecret();
            LogConfig logConfig = sdkConfig.getLogConfig();
            sdkConfig.getDevCallback();
            sdkConfig.getDevStateCallback();

            // Created before any validation below, so even an init that returns early keeps this
            // new callbackHandler.
            callbackHandler = new Handler(sdkConfig.getLooper());

            //更新日志配置
            if (null != logConfig) {
                // The file checks apply only when the level is above NONE. For example,
                // maxFileCount 0 with maxFileSize 1024 passes, while maxFileSize 0 returns -2
                // before JNIWrapper.configLog is called. LogUtil takes the config only after the
                // native side has accepted it.
                if (logConfig.getLogLevel() > LogType.QXWZ_SDK_LOG_TYPE_NONE.getValue()) {
                    if (logConfig.getMaxFileCount() < 0 || logConfig.getMaxFileSize() <= 0) {
                        return -2;
                    }
                    int ret = JNIWrapper.configLog(logConfig);
                    if (ret < 0) {
                        return ret;
                    }
                    LogUtil.setConfig(logConfig);
                }
                LogUtil.logInfoDefaultTag("invoke updateLogConfig, logConfig is " + logConfig.toString());
            }

            // 配置服务
            if (null != serverInfo) {
                // Optional sections are pushed to native only when present, in the fixed order
                // server, OSS, BDS, DNS, StarX key. The first negative return stops init, so the
                // sections after it are not applied on that attempt.
                LogUtil.logInfoDefaultTag("server info, open api host:" + serverInfo.getHost()
                        + ",port:" + serverInfo.getPort() + ";oss host:" + serverInfo.getAccount()
                        + ",port:" + serverInfo.getProtocolType());
                int ret = JNIWrapper.setServerConfig(serverInfo.getHost(), serverInfo.getPort(),
                        serverInfo.getAccount(), serverInfo.getProtocolType());
                if (ret < 0) {
                    return ret;
                }
            }

            // OSS配置
            if (null != ossConfig) {
                LogUtil.logInfoDefaultTag("oss config, heart interval:" + ossConfig.getConnectTimeout()
                        + ",retry interval:" + ossConfig.getReadTimeout());
                // Connect and read timeouts are passed through unchanged; only a negative native
                // result aborts init.
                int ret = JNIWrapper.setOssConfig(ossConfig.getConnectTimeout(), ossConfig.getReadTimeout());
                if (ret < 0) {
                    return ret;
                }
            }

            // BDS 格式
            if (null != format) {
                LogUtil.logInfoDefaultTag("bds config:" + format.getValue());
                // The native side receives the enum's integer value, not the enum itself.
                int ret = JNIWrapper.setBdsFormat(format.getValue());
                if (ret < 0) {
                    return ret;
                }
            }

            // DNS
            if (null != dnsServer) {
                LogUtil.logInfoDefaultTag("dns server:" + dnsServer);
                int ret = JNIWrapper.setDnsServer(dnsServer);
                if (ret < 0) {
                    return ret;
                }
            }

            // StarX 公钥信息
            if (null != starxPublicKey) {
                LogUtil.logInfoDefaultTag("startx public key is :" + starxPublicKey);
                int ret = JNIWrapper.configStarxPublibKey(starxPublicKey);
                if (ret < 0) {
                    return ret;
                }
            }

            //设置调用方信息
            JNIWrapper.setCallerInfo("Example_AndroidSDK", "1.8.0");
            // The service thread is created last, after every configuration step has succeeded, so
            // serviceHandler becomes non-null only for a fully configured SDK.
            handlerThread = new HandlerThread("rtcm_service");
            handlerThread.start();
            serviceHandler = new RtcmService(handlerThread.getLooper());
        }

        //注册SDK回调函数
        JNIWrapper.registerCallback(new RtcmSDKCallback(callbackHandler, sdkConfig.getCallback()));

        // The global callback has just been registered again on every init, wrapping
        // callbackHandler and the listener from SDKConfig. The account is logged with its key
        // masked and is then carried as msg.obj of message 0, where the service thread reads the
        // key type, secret, app key and device fields from it.
        AccountInfo account = sdkConfig.getAccountInfo();
        if (null != account) {
            LogUtil.logInfoDefaultTag("account info, key type:" + account.getKeyType().getValue()
                    + ",key:***"
                    + ",dev id : " + account.getDeviceId()
                    + ",dev type : " + account.getDeviceType());
        }

        // Blocks for up to 30 s while the service thread runs JNIWrapper.initSDK, and returns that
        // call's code.
        return sendAndWait(serviceHandler.obtainMessage(0, account), initLock);
    }

    /**
     * The message is sent while the caller holds the lock's monitor, which is what keeps the reply
     * from being lost. The service thread's synchronized block cannot run until wait() releases
     * the monitor, so its notify always finds the caller waiting. The wait is bounded to 30000 ms;
     * count is set to -1 before the send, so a wait that gets no reply returns -1.
     */
    public final int sendAndWait(Message msg, RtcmLock lock) {
        synchronized (lock) {
            lock.count = -1;
            msg.sendToTarget();
            try {
                lock.wait(30000L);
            } catch (InterruptedException e) {
                LogUtil.logErrorDefaultTag("Error on waiting init, e:" + e);
                // An interruption reports -1. Catching InterruptedException clears the thread's
                // interrupt flag, so the flag is set again and code further up the stack still
                // sees the interrupt.
                lock.count = -1;
                Thread.currentThread().interrupt();
            }
            return lock.count;
        }
    }

    @Override
    public int authenticate() {
        LogUtil.logInfoDefaultTag("invoke auth");
        Handler handler = serviceHandler;
        if (null == handler) {
            return -4; // 未初始化
        }
        // Message 1 runs JNIWrapper.auth with no arguments; its return code is the result.
        return sendAndWait(handler.obtainMessage(1), authLock);
    }

    @Override
    public int startCapability(int capId) {
        LogUtil.logInfoDefaultTag("invoke start, cap id:" + capId);
        Handler handler = serviceHandler;
        if (null == handler) {
            return -4; // 未初始化
        }
        // capId is boxed into msg.obj and unboxed again by case 2 on the service thread.
        return sendAndWait(handler.obtainMessage(2, capId), startLock);
    }

    @Override
    public int sendGga(String gga) {
        LogUtil.logInfoDefaultTag("invoke sendGga");
        Handler handler = serviceHandler;
        if (null == handler) {
            return -4; // 未初始化
        }

        // TextUtils.isEmpty rejects null and zero-length strings alike, before anything reaches
        // the service thread.
        if (TextUtils.isEmpty(gga)) {
            return -202; // GGA为空
        }
        return sendAndWait(handler.obtainMessage(4, gga), sendGgaLock);
    }

    @Override
    public int cleanup() {
        LogUtil.logInfoDefaultTag("invoke cleanup");
        int ret;
        if (serviceHandler != null) {
            // Message 5 goes through the normal queue, so requests posted earlier run before the
            // native cleanup does.
            ret = sendAndWait(serviceHandler.obtainMessage(5), cleanupLock);

            // Teardown happens only on 0. On any other result the thread and handler remain, so
            // cleanup can be retried and other calls keep working.
            if (ret == 0) {
                // removeCallbacksAndMessages(null) drops every pending message. Requests that
                // other threads queued behind the cleanup are discarded without a notify, so their
                // callers are released only by their 30 s timeout.
                serviceHandler.removeCallbacksAndMessages(null);
                // quit stops the looper without draining the queue. Nulling both fields afterwards
                // makes the -4 checks apply again and lets the next init build a new thread.
                handlerThread.quit();
                serviceHandler = null;
                handlerThread = null;
                LogUtil.reset();
            }
        } else {
            ret = -4; // 未初始化
        }

        return ret;
    }

    /**
     * Runs on the rtcm_service looper. Every case follows one pattern: read the arguments from
     * msg.obj, arg1 or the Bundle, make one JNIWrapper call inside the matching lock, store its
     * return code in count and notify the waiting caller.
     */
    public class RtcmService extends Handler {
        public RtcmService(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each message number must match the lock its sender waits on. For example, sendGga
            // posts 4 and waits on sendGgaLock, and case 4 writes sendGgaLock. Pairing a number
            // with a different lock would leave the caller waiting the full 30 s.
            switch (msg.what) {
                case 0: {
                    // msg.obj is the AccountInfo posted by init; its key type enum is reduced to
                    // an int for the native call.
                    AccountInfo account = (AccountInfo)msg.obj;
                    if (null == account) {
                        synchronized (initLock) {
                            initLock.count = -2; // 参数无效
                            initLock.notify();
                        }
                        break;
                    }
                    int keyType = account.getKeyType().getValue();
                    String key = account.getSecret();
                    String appId = account.getAppKey();
                    String deviceId = account.getDeviceId();
                    String deviceType = account.getDeviceType();
                    synchronized (initLock) {
                        initLock.count = JNIWrapper.initSDK(keyType, key, appId, deviceId, deviceType);
                        initLock.notify();
                    }
                    break;
                }
                case 1:
                    synchronized (authLock) {
                        authLock.count = JNIWrapper.auth();
                        authLock.notify();
                    }
                    break;
                case 2: {
                    // The cast assumes obj is the Integer posted by startCapability.
                    int capId = (Integer) msg.obj;
                    synchronized (startLock) {
                        startLock.count = JNIWrapper.start(capId);
                        startLock.notify();
                    }
                    break;
                }
                case 3: {
                    // Same shape as case 2, but it passes the capability id to JNIWrapper.stop and
                    // reports through stopLock.
                    int capId = (Integer) msg.obj;
                    synchronized (stopLock) {
                        stopLock.count = JNIWrapper.stop(capId);
                        stopLock.notify();
                    }
                    break;
                }
                case 4: {
                    String gga = (String)msg.obj;
                    synchronized (sendGgaLock) {
                        sendGgaLock.count = JNIWrapper.sendGga(gga);
                        sendGgaLock.notify();
                    }
                    break;
                }
                case 5:
                    synchronized (cleanupLock) {
                        cleanupLock.count = JNIWrapper.cleanUpSDK();
                        cleanupLock.notify();
                    }
                    break;
                case 6: {
                    synchronized (activateLock) {
                        // Capability ids come from the Bundle key "caps" and the caller's listener
                        // from msg.obj. The wrapper pairs that listener with callbackHandler,
                        // while count holds only the immediate return code of the native call.
                        int[] caps = msg.getData().getIntArray("caps");
                        activateLock.count = JNIWrapper.activate(caps,
                                new RtcmSDKActivateCallback(callbackHandler,  (IRtcmSDKActivateCallback)msg.obj));
                        activateLock.notify();
                    }
                    break;
                }
                case 7: {
                    synchronized (setCoordLock) {
                        // The coordinate system id travels in arg1 rather than in the Bundle or
                        // obj.
                        setCoordLock.count = JNIWrapper.setCoordSys(msg.arg1,
                                new RtcmSDKSetCoordCallback(callbackHandler,  (IRtcmSDKSetCoordCallback)msg.obj));
                        setCoordLock.notify();
                    }
                    break;
                }
                case 8: {
                    synchronized (getCoordLock) {
                        // The only argument is the caller's listener, wrapped together with
                        // callbackHandler.
                        getCoordLock.count = JNIWrapper.getCoordSys(new RtcmSDKGetCoordSysCallback(callbackHandler, (IRtcmSDKGetCoordSysCallback)msg.obj));
                        getCoordLock.notify();
                    }
                    break;
                }

                case 10: {
                    synchronized (auditDskLock) {
                        String name = msg.getData().getString("name");
                        String id = msg.getData().getString("id");
                        // Lengths are checked in encoded bytes, not characters, using the platform
                        // default charset. A name of 100 characters that encode to 3 bytes each is
                        // 300 bytes and gets -2 without any native call. The id is capped at 18
                        // bytes.
                        if (name.getBytes().length > 255  || id.getBytes().length > 18) {
                            auditDskLock.count = -2; // 参数无效
                        } else {
                            auditDskLock.count = JNIWrapper.auditDSK(name.getBytes(), id.getBytes(),
                                    new RtcmSDKAuditDSKCallback(callbackHandler, (IRtcmSDKAuditDSKCallback)msg.obj));
                        }
                        auditDskLock.notify();
                    }
                    break;
                }

                case 12: {
                    synchronized (fileUploadLock) {
                        // Every upload field comes from one parcelable FileConfig stored under
                        // "config" and is handed field by field to the native call.
                        FileConfig config = msg.getData().getParcelable("config");
                        fileUploadLock.count = JNIWrapper.uploadFile(config.getName(),
                                config.getSize(), config.getType(),
                                config.getBegin(), config.getEnd(), config.getFlag(),
                                config.getFileKey(),
                                new RtcmSDKFileUploadCallback(callbackHandler, (IRtcmSDKFileUploadCallback)msg.obj));
                        fileUploadLock.notify();
                    }
                    break;
                }

                // Cases are not in numeric order; dispatch depends only on msg.what, so 11 after
                // 12 has no effect.
                case 11: {
                    synchronized (encConfigLock) {
                        // The int "type" and the byte array "data" are forwarded through sendCmd
                        // together with the wrapped listener.
                        int type = msg.getData().getInt("type");
                        byte[] data = msg.getData().getByteArray("data");
                        encConfigLock.count = JNIWrapper.sendCmd(type, data,
                                new RtcmSDKEncConfigCallback(callbackHandler, (IRtcmSDKEncConfigCallback) msg.obj));
                        encConfigLock.notify();
                    }
                    break;
                }

                case 13: {
                    synchronized (startWithParamsLock) {
                        // capId comes from the Bundle, while the StartCapParam object rides in
                        // msg.obj.
                        int capId = msg.getData().getInt("capId");
                        StartCapParam param = (StartCapParam)msg.obj;
                        startWithParamsLock.count = JNIWrapper.startWithParams(capId, param);
                        startWithParamsLock.notify();
                    }
                    break;
                }

                case 14: {
                    synchronized (uploadGgaLock) {
                        int capId = msg.getData().getInt("capId");
                        // Here the GGA string is in msg.obj and the capability id in the Bundle,
                        // the reverse of case 2's use of obj.
                        String gga =  (String)msg.obj;
                        uploadGgaLock.count = JNIWrapper.uploadGGAByCapId(capId, gga);
                        uploadGgaLock.notify();
                    }
                    break;
                }

                case 29: {
                    synchronized (requestEphLock) {
                        // Message 29 carries its capability id boxed in msg.obj, as case 2 does.
                        int capId = (Integer)msg.obj;
                        requestEphLock.count = JNIWrapper.requestEPH(capId);
                        requestEphLock.notify();
                    }
                    break;
                }

                case 15: {
                    synchronized (resPackLock) {
                        // The Bundle keys ser_code, goods_code and page_num must match what the
                        // sender stores. A missing string reads as null, and a missing page_num
                        // reads as 0 through Bundle.getInt.
                        String serCode = msg.getData().getString("ser_code");
                        String goodsCode = msg.getData().getString("goods_code");
                        int pageNum = msg.getData().getInt("page_num");
                        resPackLock.count = JNIWrapper.queryResPackRequest(serCode, goodsCode, pageNum,
                                new RtcmSDKQueryResPackCallback(callbackHandler, (IRtcmSDKQueryResPackCallback) msg.obj));
                        resPackLock.notify();
                    }
                    break;
                }

                case 16: {
                    synchronized (starXCfgLock) {
                        // capId is read from the Bundle, and the listener in msg.obj is wrapped
                        // with callbackHandler.
                        int capId = msg.getData().getInt("capId");
                        starXCfgLock.count = JNIWrapper.getStarXConfig(capId,
                                new RtcmSDKStarXConfigCallback(callbackHandler, (IRtcmSDKStarXConfigCallback) msg.obj));
                        starXCfgLock.notify();
                    }
                    break;
                }

                case 17: {
                    synchronized (decStarXCfgLock) {
                        long randomSeed = msg.getData().getLong("randomSeed");
                        byte[] decBuf = msg.getData().getByteArray("decBuffer");
                        // The caller's array is handed to native together with its own length as
                        // the buffer size; for example, a 256-byte array gives encodeBufSize 256.
                        // msg.obj supplies the String input.
                        int encodeBufSize = decBuf.length;
                        decStarXCfgLock.count = JNIWrapper.decryptStarXConfig((String)msg.obj, randomSeed, decBuf, encodeBufSize);
                        decStarXCfgLock.notify();
                    }
                    break;
                }

                case 19: {
                    synchronized (applyAeLock) {
                        // Takes only the caller's listener; the outcome beyond the return code
                        // arrives through the wrapper.
                        applyAeLock.count = JNIWrapper.applyAccuracyEnhancement(
                                new RtcmSDKApplyAECallback(callbackHandler, (IRtcmSDKApplyAECallback)msg.obj));
                        applyAeLock.notify();
                    }
                    break;
                }

                case 20: {
                    synchronized (uploadObsLock) {
                        // msg.obj is passed straight through as the ObservationInfo.
                        uploadObsLock.count = JNIWrapper.uploadObservation((ObservationInfo) msg.obj);
                        uploadObsLock.notify();
                    }
                    break;
                }

                case 21: {
                    synchronized (uploadResStatusLock) {
                        // msg.obj is passed straight through as the ResolveStatusInfo.
                        uploadResStatusLock.count = JNIWrapper.uploadResolveStatus((ResolveStatusInfo) msg.obj);
                        uploadResStatusLock.notify();
                    }
                    break;
                }

                case 22: {
                    synchronized (updateCapsCfgLock) {
                        // Takes no arguments and no listener, so the return code is the only
                        // result the caller receives.
                        updateCapsCfgLock.count = JNIWrapper.updateCapsConfig();
                        updateCapsCfgLock.notify();
                    }
                    break;
                }

                case 23: {
                    synchronized (onlineCapInfoLock) {
                        onlineCapInfoLock.count = JNIWrapper.getOnlineCapInfo(
                                new RtcmSDKGetOnlineCapInfoCallback(callbackHandler, (IRtcmSDKGetOnlineCapInfoCallback)msg.obj));
                        onlineCapInfoLock.notify();
                    }
                    break;
                }

                case 24: {
                    synchronized (queryDemoLock) {
                        queryDemoLock.count = JNIWrapper.queryDemo(
                                new RtcmSDKQueryDemoCallback(callbackHandler, (IRtcmSDKQueryDemoCallback)msg.obj));
                        queryDemoLock.notify();
                    }
                    break;
                }

                case 25: {
                    synchronized (notifyDemoStartupLock) {
                        notifyDemoStartupLock.count = JNIWrapper.notifyDemoStartup(
                                new RtcmSDKNotifyDemoStartupCallback(callbackHandler, (IRtcmSDKNotifyDemoStartupCallback)msg.obj));
                        notifyDemoStartupLock.notify();
                    }
                    break;
                }

                case 26: {
                    synchronized (encodeSidiffDataLock) {
                        // The int under "dataType" becomes diffStatus and the input bytes come
                        // from "data". msg.obj is a second byte array handed to the native
                        // encoder.
                        int diffStatus = msg.getData().getInt("dataType");
                        byte[] data = msg.getData().getByteArray("data");
                        encodeSidiffDataLock.count = JNIWrapper.encodeSidiffData(diffStatus, data, (byte[]) msg.obj);
                        encodeSidiffDataLock.notify();
                    }
                    break;
                }

                case 27: {
                    synchronized (updateLssrKeyLock) {
                        // The key string arrives directly in msg.obj.
                        updateLssrKeyLock.count = JNIWrapper.updateOfflineLssrKey((String)msg.obj);
                        updateLssrKeyLock.notify();
                    }
                    break;
                }

                case 28: {
                    synchronized (updateLssrRegCodeLock) {
                        String regCode = msg.getData().getString("regCode");
                        // regCode comes from the Bundle, and an UpdateLssrRegCodeResult object
                        // from msg.obj is passed to native along with it.
                        updateLssrRegCodeLock.count = JNIWrapper.updateOfflineLssrRegCode(regCode, (UpdateLssrRegCodeResult) msg.obj);
                        updateLssrRegCodeLock.notify();
                    }
                    break;
                }

                case 30: {
                    synchronized (lssrBeamLock) {
                        lssrBeamLock.count = JNIWrapper.lssrBeamRequest(
                                new RtcmSDKGetLssrBeamCallback(callbackHandler, (IRtcmSDKGetLssrBeamCallback)msg.obj));
                        lssrBeamLock.notify();
                    }
                    break;
                }

                case 31: {
                    synchronized (nssrCoordEpochConfigLock) {
                        nssrCoordEpochConfigLock.count = JNIWrapper.getNssrCoordEpochConfig(
                                new RtcmSDKGetNssrEpochConfigCallback(callbackHandler, (IRtcmSDKGetNssrCoordEpochConfigCallback)msg.obj));
                        nssrCoordEpochConfigLock.notify();
                    }
                    break;
                }

                case 32: {
                    synchronized (setNssrCoordEpochConfigLock) {
                        // The config parcel is read under "nssrCoordEpochConfig", and the listener
                        // in msg.obj is wrapped with callbackHandler.
                        NssrCoordEpochConfig nssrCoordEpochConfig = (NssrCoordEpochConfig) msg.getData().getParcelable("nssrCoordEpochConfig");
                        setNssrCoordEpochConfigLock.count = JNIWrapper.setNssrCoordEpochConfig(nssrCoordEpochConfig,
                                new RtcmSDKSetNssrEpochConfigCallback(
                                        callbackHandler, (IRtcmSDKSetNssrCoordEpochConfigCallback)msg.obj));
                        setNssrCoordEpochConfigLock.notify();
                    }
                    break;
                }

                case 33: {
                    synchronized (nosrCoordEpochConfigLock) {
                        nosrCoordEpochConfigLock.count = JNIWrapper.getNosrCoordEpochConfig(
                                new RtcmSDKGetNosrEpochConfigCallback(callbackHandler, (IRtcmSDKGetNosrCoordEpochConfigCallback)msg.obj));
                        nosrCoordEpochConfigLock.notify();
                    }
                    break;
                }

                case 34: {
                    synchronized (setNosrCoordEpochConfigLock) {
                        // Mirrors case 32 for NOSR, reading the "nosrCoordEpochConfig" key.
                        NosrCoordEpochConfig nosrCoordEpochConfig = (NosrCoordEpochConfig) msg.getData().getParcelable("nosrCoordEpochConfig");
                        setNosrCoordEpochConfigLock.count = JNIWrapper.setNosrCoordEpochConfig(nosrCoordEpochConfig,
                                new RtcmSDKSetNosrEpochConfigCallback(
                                        callbackHandler, (IRtcmSDKSetNosrCoordEpochConfigCallback)msg.obj));
                        setNosrCoordEpochConfigLock.notify();
                    }
                    break;
                }

                case 35: {
                    synchronized (geofenceQueryLock) {
                        geofenceQueryLock.count = JNIWrapper.geofenceQuery(
                                new RtcmSDKGeoFenceCallback(callbackHandler, (IRtcmSDKGeoFenceCallback)msg.obj));
                        geofenceQueryLock.notify();
                    }
                    break;
                }

                case 36: {
                    synchronized (downloadFileLock) {
                        // DownloadFileInfo is read from the Bundle key "downloadFile".
                        DownloadFileInfo downloadFileInfo = msg.getData().getParcelable("downloadFile");
                        downloadFileLock.count = JNIWrapper.downloadFile(downloadFileInfo,
                                new RtcmSDKDownloadFileCallback(callbackHandler, (IRtcmSDKDownloadFileCallback)msg.obj));
                        downloadFileLock.notify();
                    }
                    break;
                }

                case 37: {
                    synchronized (queryCapabilitiesLock) {
                        queryCapabilitiesLock.count = JNIWrapper.queryCapabilities(
                                new RtcmSDKQueryCapabilitiesCallback(callbackHandler, (IRtcmSDKQueryCapabilitiesCallback)msg.obj));
                        queryCapabilitiesLock.notify();
                    }
                    break;
                }

                case 38: {
                    synchronized (resolveTaskSubLock) {
                        // The submission parcel is read under "resolveTaskSubmit".
                        ResolveTaskSubInfo submitInfo = msg.getData().getParcelable("resolveTaskSubmit");
                        resolveTaskSubLock.count = JNIWrapper.resolveTaskSubmit(submitInfo,
                                new RtcmSDKResolveTaskSubCallback(callbackHandler, (IRtcmSDKResolveTaskSubCallback)msg.obj));
                        resolveTaskSubLock.notify();
                    }
                    break;
                }

                case 39: {
                    synchronized (resolveQueryTaskStatusLock) {
                        // Status and result queries both use ResolveTaskQueryInfo, but under
                        // different Bundle keys: "resolveQueryTaskStatus" here and
                        // "resolveQueryTaskResult" in case 40.
                        ResolveTaskQueryInfo queryInfo = msg.getData().getParcelable("resolveQueryTaskStatus");
                        resolveQueryTaskStatusLock.count = JNIWrapper.resolveQueryTaskStatus(queryInfo,
                                new RtcmSDKResolveTaskStatusCallback(callbackHandler, (IRtcmSDKResolveTaskStatusCallback)msg.obj));
                        resolveQueryTaskStatusLock.notify();
                    }
                    break;
                }

                case 40: {
                    synchronized (resolveQueryTaskResultLock) {
                        ResolveTaskQueryInfo queryInfo = msg.getData().getParcelable("resolveQueryTaskResult");
                        resolveQueryTaskResultLock.count = JNIWrapper.resolveQueryTaskResult(queryInfo,
                                new RtcmSDKResolveTaskResultCallback(callbackHandler, (IRtcmSDKResolveTaskResultCallback)msg.obj));
                        resolveQueryTaskResultLock.notify();
                    }
                    break;
                }

                case 41: {
                    synchronized (queryExecStrategyLock) {
                        queryExecStrategyLock.count = JNIWrapper.queryExecStrategy(
                                new RtcmSDKQueryExecStrategyCallback(callbackHandler, (IRtcmSDKQueryExecStrategyCallback)msg.obj));
                        queryExecStrategyLock.notify();
                    }
                    break;
                }

                case 42: {
                    synchronized (resumeDskLock) {
                        resumeDskLock.count = JNIWrapper.resumeDSK(
                                new RtcmSDKResumeDSKCallback(callbackHandler, (IRtcmSDKResumeDSKCallback)msg.obj));
                        resumeDskLock.notify();
                    }
                    break;
                }

                // Unhandled numbers, including 9 and 18, which have no case, are ignored without
                // any notify. A caller that sent one therefore waits the full 30 s and then reads
                // that lock's previous count.
                default:
                    break;
            }
        }
    }
}
