/*
 * Implements RtcSdk as a process-wide singleton around a wrapped RTC engine, driving a LiveStatus
 * state machine that runs Idle, Initing, Inited, Entering, Establish, with End set only briefly
 * during quitRoom. A create or join call lazily builds the engine and its listener in
 * initTrtcCloud. It then fetches a signature over the network in requestSigAndEnter and, once that
 * returns on the main thread, configures volume evaluation and enters through enterRoom. The
 * listener answers the pending room callback once and forwards every engine event as JSON to the
 * registered callbacks and to ListenerProxy. Failure paths reset the role and status and call
 * destroy, so the next create or join starts again from Idle. Volume samples from the listener are
 * cached and uploaded either on each sample or on a VolumeHandler timer.
 */
package com.cydetec.common.vr.trtc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.cydetec.common.vr.base.VrConfig;
import com.cydetec.common.vr.event.EventReporter;
import com.cydetec.common.vr.listener.ListenerProxy;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.rtc.CostStats;
import com.cydetec.common.vr.rtc.ErrorInfo;
import com.cydetec.common.vr.rtc.JsonUtil;
import com.cydetec.common.vr.rtc.Log2;
import com.cydetec.common.vr.rtc.CustomMsgCallback;
import com.cydetec.common.vr.rtc.ResultCallback;
import com.cydetec.common.vr.rtc.RtcSdk;
import com.cydetec.common.vr.rtc.SpeakerCallback;
import com.cydetec.common.vr.rtc.SubscriptionSet;
import com.cydetec.common.vr.rtc.VolumeCallback;
import com.cydetec.common.vr.rtc.net.RtcIMParam;
import com.cydetec.common.vr.rtc.net.RtcNetClient;
import com.cydetec.common.vr.rtc.net.SignatureUtil;
import com.cydetec.common.vr.rtc.net.response.SignResponse;
import com.cydetec.common.vr.rtc.report.ReportHelper;
import com.cydetec.common.vr.trtc.VolumeReporter;
import com.cydetec.common.vr.util.StaticDataBuilder;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 *    desc   : RtcSdk 的实现类，基于腾讯 TRTC
 */
public class TRtcSdkManager implements RtcSdk {

    private static final String TAG = "TRtcSdkManager";

    /**
     * Static, so the flag copied from the authorized field in setImParam is shared by the whole
     * process.
     */
    private static boolean isDebug = true;
    /**
     * Replaced with the ids parsed from a successful sign response; the sign request itself takes
     * its ids from VrConfig instead.
     */
    private static int signAppId = 1254236265;
    private static int signBizId = 17403;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object;
     * VolumeHandler also reads it directly.
     */
    private static volatile TRtcSdkManager instance = null;

    /**
     * The listener and engine are created together in initTrtcCloud and both set to null in
     * destroy; enterParams is rebuilt on every enterRoom.
     */
    private com.tencent.a.c trtcListener;
    private com.tencent.a.a_2 trtcCloud;
    private com.tencent.a.b.a_2 enterParams;

    /**
     * Both hold the application context from initApp; while mContext is null, initTrtcCloud
     * returns at once and status stays Idle.
     */
    private Context mAppContext;
    private Context mContext;

    /**
     * globalCallback gets events outside a room request, and the error path clears it.
     * roomCallback is answered at most once per create or join and then set to null.
     */
    private ResultCallback globalCallback;
    private ResultCallback roomCallback;
    private VolumeCallback volumeCallback;
    private CustomMsgCallback customMsgCallback;
    private SpeakerCallback speakerCallback;

    /**
     * Passed to RtcNetClient.init and to VolumeReporter before every upload.
     */
    private RtcIMParam imParam;  //识别信息
    private LiveStatus status = LiveStatus.eLiveIdle;
    /**
     * Set to true on a successful room entry, then changed only by enableMic; it is sent along
     * with each volume upload.
     */
    private boolean micEnabled;
    private int role = 0;
    /**
     * The default matches initWithDefaults; initApp and a successful sign response both overwrite
     * it.
     */
    private int sdkAppId = 1400240464;
    private int bizId = 23399;
    private int roomId;
    private String userId;
    private String identifier;
    /**
     * Picks the result code: 1 or 4 on a successful entry and 3 or 6 on a failure, the first value
     * of each pair for a creator.
     */
    private boolean isCreator;
    /**
     * A new set is made by each create or join; the sign request is added to it, and quitRoom
     * unsubscribes it.
     */
    private SubscriptionSet subscriptions;
    /**
     * Given by requestSigAndEnter with sigCost filled in; enterCost is added when the entry result
     * arrives, then the field is cleared.
     */
    private CostStats costStats;
    /**
     * Volume evaluation interval that enterRoom passes to the engine; enterRoom may replace it
     * with the upload interval.
     */
    private int volumeIntervalMs = 300;
    //收集音量数据上报服务
    private boolean volumeDigEnabled;
    /**
     * Upload interval parsed from VolumeDigConfig; compared with volumeIntervalMs to decide
     * whether uploads run on a timer.
     */
    private int volumeDigInterval;
    /**
     * Latest sample only; each upload sets it back to null, so no sample is sent twice.
     */
    private VolumeEvent volumeData;
    /**
     * Guard that stops scheduleVolumeUpload from running again while it is already running.
     */
    private boolean volumeUploading;
    /**
     * True when uploads come from the handler timer instead of from each volume callback.
     */
    private boolean volumeDigScheduled;
    /**
     * Created with Handler's no-argument constructor, which binds to the Looper of the thread that
     * runs the first getInstance call.
     */
    private VolumeHandler handler = new VolumeHandler();
    //音频路由
    private int audioRoute = 0;
    /**
     * Start of the current entry attempt in epoch milliseconds; it is set back to 0 once the
     * attempt has been answered.
     */
    private long startTime = 0;

    private TRtcSdkManager() {
    }

    /**
     * Double-checked locking: only the first caller takes the lock, and the second null check
     * stops two threads from each creating an instance.
     */
    public static TRtcSdkManager getInstance() {
        if (instance == null) {
            synchronized (TRtcSdkManager.class) {
                if (instance == null) {
                    instance = new TRtcSdkManager();
                }
            }
        }
        return instance;
    }


    @Override
    public void initWithDefaults(Context context) {
        initApp(context, 1400240464, 23399);
    }

    /**
     * 初始化，保存 Context、sdkAppId 和 bizId
     */
    public void initApp(Context context, int sdkAppId, int bizId) {
        Log2.i(TAG, "initAPP...");
        // Only the application context is kept, so the singleton holds no reference to an
        // Activity.
        mContext = context.getApplicationContext();
        mAppContext = mContext;
        this.sdkAppId = sdkAppId;
        this.bizId = bizId;
    }

    /**
     * Reads the upload interval for the next room. An empty config turns uploads off and leaves
     * the old interval in place. A non-numeric value falls back to volumeIntervalMs, so "abc" with
     * the default gives 300. Uploads are on only when the result is above 0, so "500" is on and
     * "0" is off.
     */
    private void parseVolumeDigConfig() {
        String intervalTime = VolumeDigConfig.getConfig();
        if (TextUtils.isEmpty(intervalTime)) {
            volumeDigEnabled = false;
            Log2.i(TAG, "volumeDigOpen:" + volumeDigEnabled);
            return;
        }
        try {
            volumeDigInterval = Integer.parseInt(intervalTime);
            Log2.i(TAG, "volumeDigIntervalTime:" + volumeDigInterval);
        } catch (Exception e) {
            volumeDigInterval = volumeIntervalMs;
        }
        volumeDigEnabled = volumeDigInterval > 0;
        Log2.i(TAG, "volumeDigOpen:" + volumeDigEnabled);
    }

    /**
     * 设置 RtcIMParam
     * 网络请求和音量上报会使用这个信息
     */
    @Override
    public void setImParam(RtcIMParam param) {
        // Copies the authorization flag into the shared static flag before storing the parameter.
        isDebug = param.authorized;
        Log2.i(TAG, "setRtcIMParam...");
        imParam = param;
    }

    /**
     * 全局回调
     */
    @Override
    public void setGlobalCallback(ResultCallback callback) {
        Log2.i(TAG, "setGlobalCallback...");
        globalCallback = callback;
    }

    private void initTrtcCloud() {

        // Only Idle with a context proceeds, so a second call while Inited or in a room does
        // nothing; callers check status afterwards.
        if (status != LiveStatus.eLiveIdle || mContext == null) {
            return;
        }
        status = LiveStatus.eLiveIniting;
        Log2.i(TAG, "_init set mCurrentStatus eLiveIniting");
        // The network client must be set up with imParam before requestSigAndEnter issues the sign
        // request.
        RtcNetClient.getInstance().init(mContext, imParam);
        trtcListener = new com.tencent.a.c() {

            // Error handler. It reports the error and moves status to Inited. If a room request is
            // pending, it answers that request with 3 or 6 and error category 54, then tears down
            // and returns without notifying ListenerProxy. Otherwise it informs globalCallback,
            // drops it, notifies ListenerProxy and tears down.
            @Override
            public void a(int errCode, String errMsg, Bundle bundle) {
                Log2.e(TAG, "onError: errCode = " + errCode + ";errMsg = " + errMsg);
                try {
                    EventReporter.create("VrCopyRtcSoError")
                            .setMessage("trtc onError")
                            .setData(new JSONObject().put("errCode", errCode).put("errMsg", errMsg).put("roomId", roomId).put("uid", userId))
                            .setThrowable(new Throwable())
                            .report();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                status = LiveStatus.eLiveInited;
                if (roomCallback != null) {
                    long current = System.currentTimeMillis();
                    long cost = (current - startTime);
                    if (costStats != null) {
                        costStats.enterCost = cost;
                    }
                    RtcResult rtcResult = newResult(isCreator ? 3 : 6);
                    rtcResult.errorInfo = new ErrorInfo(String.valueOf(54), String.valueOf(errCode), errMsg);
                    if (costStats != null) {
                        rtcResult.setCostStats(costStats);
                    }
                    ReportHelper.report(mAppContext, "onError", userId, roomId, errCode, errMsg, cost);
                    roomCallback.onError(JsonUtil.toJson(rtcResult));
                    // Cleared before the teardown so the pending request is never answered a
                    // second time by a later engine event.
                    roomCallback = null;
                    costStats = null;
                    startTime = 0L;
                    quitRoomAndDestroy();
                    return;
                } else {
                    Log2.i(TAG, "set mCurrentStatus eLiveInited");
                    ReportHelper.report(mAppContext, "onError", userId, roomId, errCode, errMsg, -1L);
                    if (globalCallback != null) {
                        RtcResult rtcResult = newResult(6);
                        rtcResult.errorInfo = new ErrorInfo(String.valueOf(54), String.valueOf(errCode), errMsg);
                        globalCallback.onError(JsonUtil.toJson(rtcResult));
                    }
                    // After an error, no more global events are delivered until setGlobalCallback
                    // is called again.
                    globalCallback = null;
                }
                ListenerProxy.getInstance().onError(errCode, errMsg, bundle);
                quitRoomAndDestroy();
            }

            @Override
            public void b(int warningCode, String warringMsg, Bundle bundle) {
                Log2.w(TAG, "onWarning: warningCode = " + warningCode + "; warningMsg = " + warringMsg);
                if (globalCallback != null) {
                    RtcResult rtcResult = newResult(200);
                    rtcResult.warningInfo = new WarningInfo(warningCode, warringMsg);
                    globalCallback.onError(JsonUtil.toJson(rtcResult));
                }
                ReportHelper.report(mAppContext, "warning", userId, roomId, warningCode, warringMsg);
                ListenerProxy.getInstance().onWarning(warningCode, warringMsg, bundle);
            }

            @Override
            public void z(long result) {
                Log2.i(TAG, "enter Room success, curStatus = " + String.valueOf(status) + ";result = " + result);
                if (result < 0) {
                    Log2.e(TAG, "onEnterRoom callback, but result < 0");
                    return;
                }
                long current = System.currentTimeMillis();
                long costTimes = (current - startTime);
                ReportHelper.report(mAppContext, "callback", userId, roomId, 0, String.valueOf(result), costTimes);
                if (status != LiveStatus.eLiveEntering) {
                    Log2.e(TAG, "onEnterRoom Success,but status error");
                    ReportHelper.reportFailure(mAppContext, "roomEntered", userId, roomId, roomId, status.name());
                    quitRoomAndDestroy();
                } else {
                    // The microphone counts as on as soon as the room is joined.
                    micEnabled = true;
                    status = LiveStatus.eLiveEstablish;
                }
                Log2.i(TAG, "onEnterRoom set mCurrentStatus establish");
                if (roomCallback != null) {
                    if (costStats != null) {
                        costStats.enterCost = costTimes;
                    }
                    RtcResult rtcResult = newResult(isCreator ? 1 : 4);
                    if (costStats != null) {
                        rtcResult.setCostStats(costStats);
                    }
                    String costJson = JsonUtil.toJson(rtcResult);
                    Log2.i(TAG, "onEnterRoom cost msg = " + costJson);
                    roomCallback.onError(costJson);
                }
                roomCallback = null;
                costStats = null;
                startTime = 0L;
                ListenerProxy.getInstance().onEnterRoomSuccess(result);
            }

            @Override
            public void eo(int reason) {
                Log2.i(TAG, "onExitRoom:" + reason);
            }


            @Override
            public void a(String userId, int quality, int remoteQuality, int remoteLoss) {
                super.a(userId, quality, remoteQuality, remoteLoss);
                ListenerProxy.getInstance().onStatistics(userId, quality, remoteQuality, remoteLoss);
            }

            @Override
            public void bg(String userId) {
                Log2.i(TAG, "onSendFirstLocalAudioFrame");
                if (globalCallback != null) {
                    RtcResult rtcResult = newResult(104);
                    globalCallback.onError(JsonUtil.toJson(rtcResult));
                }
                ReportHelper.report(mAppContext, TRtcSdkManager.this.userId, roomId, 104, null, userId);
                ListenerProxy.getInstance().onFirstLocalAudioFrame(userId);
            }

            @Override
            public void c(ArrayList<com.tencent.a.b.f> userVolumes, int totalVolume) {
                Log2.d(TAG, "onUserVoiceVolume:" + totalVolume);
                if (volumeCallback != null) {
                    volumeCallback.onVolumeChanged(JsonUtil.toJson(new VolumeEvent(userVolumes, totalVolume)));
                }
                //缓存最新得到的音量数据
                volumeData = new VolumeEvent(userVolumes, totalVolume);
                if (!volumeDigScheduled) {
                    uploadVolumeIfNeeded();
                }
                // 抛给用户侧
                ListenerProxy.getInstance().onVolume(userVolumes, totalVolume);
            }

            @Override
            public void a(com.tencent.a.b.b_2 current, ArrayList<com.tencent.a.b.b_2> list) {
                if (speakerCallback != null) {
                    SpeakerEvent event = new SpeakerEvent(current, list);
                    speakerCallback.onSpeakerChanged(JsonUtil.toJson(event));
                }
                // 抛给用户侧
                ListenerProxy.getInstance().onSpeaker(current, list);
            }

            @Override
            public void a(com.tencent.a.d message) {
                if (customMsgCallback != null) {
                    customMsgCallback.onCustomMsg(JsonUtil.toJson(message));
                }
                // 抛给用户侧
                ListenerProxy.getInstance().onCustomMsg(message);
            }

            @Override
            public void td() {
                super.td();
                ListenerProxy.getInstance().onConnectionChanged();
            }

            @Override
            public void te() {
                Log2.i(TAG, "onMicDidReady");
                if (globalCallback != null) {
                    RtcResult rtcResult = newResult(100);
                    globalCallback.onError(JsonUtil.toJson(rtcResult));
                }
                ReportHelper.report(mAppContext, userId, roomId, 100, null, null);
                ListenerProxy.getInstance().onMicReady();
            }
        };
        // TRTC 在 TRTCCloud 模块中实现了音视频采集、编码、传输等一系列功能
        trtcCloud = com.tencent.a.a_2.ce(mContext);
        trtcCloud.a(trtcListener);
        Log2.i(TAG, "set mCurrentStatus eLiveInited");
        status = LiveStatus.eLiveInited;
    }

    /**
     * 创建房间，会触发回调.
     */
    @Override
    public void createRoom(String userId, int roomId, int role, String testCtx, ResultCallback callback) {
        Log2.i(TAG, "createRoomWIthIdentifier:" + roomId + ":uid:" + userId);
        checkMainThread();
        initTrtcCloud();
        if (status != LiveStatus.eLiveInited) {
            Log2.i(TAG, "createRoomWithIdentifier error,curStatus = " + status.name() + "(" + status.ordinal() + "); uid = " + userId + ";curRoomId = " + roomId + ";previousRoomId = " + this.roomId);
            if (callback != null) {
                RtcResult rtcResult = newResult(3);
                rtcResult.role = this.role;
                rtcResult.errorInfo = new ErrorInfo(String.valueOf(56), String.valueOf(status.ordinal()), status.name());
                callback.onError(JsonUtil.toJson(rtcResult));
            }

            ReportHelper.reportFailure(mAppContext, "init", userId, roomId, this.roomId, status.name());
            return;
        }
        // Status moves to Entering before the asynchronous sign request, so another create or join
        // made meanwhile fails at the status check.
        this.role = role;
        subscriptions = new SubscriptionSet();
        status = LiveStatus.eLiveEntering;
        Log2.i(TAG, "set mCurrentStatus entering(create)");
        this.userId = userId;
        this.roomId = roomId;
        roomCallback = callback;
        isCreator = true;
        requestSigAndEnter(userId, roomId, callback, true, testCtx);
    }

    /**
     * 加入房间，会触发回调.
     */
    @Override
    public void joinRoom(String userId, int roomId, int role, String testCtx, ResultCallback callback) {
        Log2.i(TAG, "joinRoomWithIdentifier:" + roomId + ";uid = " + userId);
        checkMainThread();
        initTrtcCloud();
        if (status != LiveStatus.eLiveInited) {
            Log2.i(TAG, "joinRoomWithIdentifier error,curStatus = " + status.name() + "(" + status.ordinal() + "); uid = " + userId + ";curRoomId = " + roomId + ";previousRoomId = " + this.roomId);
            if (callback != null) {
                RtcResult rtcResult = newResult(6);
                rtcResult.role = this.role;
                rtcResult.errorInfo = new ErrorInfo(String.valueOf(56), String.valueOf(status.ordinal()), status.name());
                callback.onError(JsonUtil.toJson(rtcResult));
            }

            ReportHelper.reportFailure(mAppContext, "init", userId, roomId, this.roomId, status.name());
            return;
        }
        this.role = role;
        subscriptions = new SubscriptionSet();
        status = LiveStatus.eLiveEntering;
        Log2.i(TAG, "set mCurrentStatus entering(join)");
        this.userId = userId;
        this.roomId = roomId;
        roomCallback = callback;
        isCreator = false;
        requestSigAndEnter(userId, roomId, callback, false, testCtx);
    }

    /**
     * 离开房间，会触发回调
     * 1. 重置角色
     * 2. 取消订阅
     * 3. 退出房间
     * 4. 取消掉 Handler 的消息并上报剩余音量数据
     */
    @Override
    public void quitRoom(ResultCallback callback) {
        Log2.i(TAG, "quitRoom,curStatus = " + status);
        checkMainThread();
        role = 0;
        if (subscriptions != null) {
            Log2.i(TAG, "quitRoom unsubscribe");
            subscriptions.unsubscribe();
        }
        status = LiveStatus.eLiveEnd;
        Log2.i(TAG, "set mCurrentStatus end(quitRoom)");
        audioRoute = 0;
        if (trtcCloud != null) {
            trtcCloud.setAudioRoute(audioRoute);
            Log2.i(TAG, "quitRoom exitRoom");
            trtcCloud.Ho();
            trtcCloud.Hl();
        }
        ListenerProxy.getInstance().onExitRoom(0);
        // The volume callback has to be registered again before the next room entry to receive
        // samples.
        volumeCallback = null;
        roomId = 0;
        status = LiveStatus.eLiveInited;
        if (handler != null) {
            // 移除所有消息
            Log2.i(TAG, "quitRoom handler remove");
            // Dropping the pending messages ends the upload timer chain before the last cached
            // sample is sent.
            handler.removeCallbacksAndMessages(null);
        }
        uploadVolumeOnExit();
        Log2.i(TAG, "quitRoom upload volume instance");
        if (callback != null) {
            callback.onError(buildResultJson(9));
        }
    }

    /**
     * 修改麦克风状态
     * 1. enable 为 true 时开麦
     * 2. enable 为 false 时闭麦
     */
    @Override
    public void enableMic(boolean enable, ResultCallback callback) {
        // micEnabled changes only while an engine exists, and the engine receives its negation.
        // The callback is answered with code 7 either way.
        Log2.i(TAG, "enableMic:" + enable);
        checkMainThread();
        if (trtcCloud != null) {
            micEnabled = enable;
            trtcCloud.bS(!micEnabled);
        }
        if (callback != null) {
            callback.onError(buildResultJson(7));
        }
    }

    /**
     * 返回麦克风是否开启
     */
    @Override
    public void getMicState(ResultCallback callback) {
        Log2.i(TAG, "getMicState...");
        checkMainThread();

        // Answers 11 when the microphone is on and 12 when it is off.
        callback.onError(buildResultJson(micEnabled ? 11 : 12));
    }

    /**
     * 设置音量回调
     * 1. callback 通过 onVolumeChanged 接口回调
     * 2. chanagedEveryMs 进房时用来开启音量评估
     *
     * @param chanagedEveryMs 音量返回时间间隔
     */
    @Override
    public void setUserVoiceVolumeCallback(int chanagedEveryMs, VolumeCallback callback) {
        // Only stores the values; they take effect at the next enterRoom, and an interval below
        // 100 makes enterRoom skip the callback path.
        Log2.i(TAG, "setUserVoiceVolumeCallback:intervalMs = " + chanagedEveryMs + ";callback = " + callback);
        volumeCallback = callback;
        volumeIntervalMs = chanagedEveryMs;
    }

    /**
     * 页面 返回后台，暂不处理
     */
    @Override
    public void onPause() {
        Log2.i(TAG, "onPause...");
    }

    /**
     * 页面 返回前台，暂不处理
     */
    @Override
    public void onResume() {
        Log2.i(TAG, "onResume...");
    }

    /**
     * 页面销毁时，需要真正的销毁释放资源
     */
    @Override
    public void destroy() {
        // Does nothing while Idle. Otherwise it detaches the listener, drops the engine and
        // returns status to Idle, so the next create or join builds a new engine. roomCallback is
        // not touched here.
        Log2.i(TAG, "onDestory...");
        if (status == LiveStatus.eLiveIdle) {
            return;
        }
        checkMainThread();
        if (trtcCloud != null) {
            Log2.i(TAG, "onDestory mTRTCCloud.setListener(null)");
            trtcCloud.a(null);
        }
        trtcListener = null;
        trtcCloud = null;
        com.tencent.a.a_2.Hk();
        globalCallback = null;
        userId = null;
        roomId = 0;
        status = LiveStatus.eLiveIdle;
        Log2.i(TAG, "onDestory mCurrentStatus to idle");
        if (handler != null) {
            Log2.i(TAG, "onDestory mHandler remove");
            handler.removeCallbacksAndMessages(null);
        }
        uploadVolumeOnExit();
        Log2.i(TAG, "onDestory upload volume instance");
    }

    /**
     * Leaves the room. quitRoom always answers its callback, so destroy always follows and status
     * ends at Idle.
     */
    private void quitRoomAndDestroy() {
        quitRoom(new ResultCallback() {
            @Override
            public void onError(String result) {
                destroy();
            }
        });
    }

    /**
     * Runs on the main thread after signing. It sets up timing, volume evaluation and the entry
     * parameters, and the result arrives later at the listener's entry-result handler.
     */
    private void enterRoom(String identifier, String userSign, int roomId, CostStats costStats, ResultCallback callback, String testCtx) {

        // This abort path reports, logs and answers the callback, then returns to Idle so the
        // next create or join initialises the SDK again.
        if (trtcCloud == null) {
            ReportHelper.reportFailure(mAppContext, "doEnter", userId, roomId, this.roomId, status.name());
            Log2.e(TAG, "_enterRoom abort because mTRTCCloud is null, ucid = " + identifier + ";roomId = " + roomId);
            role = 0;
            if (callback != null) {
                RtcResult rtcResult = newResult(isCreator ? 3 : 6);
                rtcResult.errorInfo = new ErrorInfo(String.valueOf(56), String.valueOf(status.ordinal()), status.name());
                callback.onError(JsonUtil.toJson(rtcResult));
            }
            roomCallback = null;
            status = LiveStatus.eLiveIdle;
            return;
        }
        // 进房前先退出房间
        exitRoomIfNeeded();
        startTime = System.currentTimeMillis();
        ReportHelper.reportStart(mAppContext, userId, roomId, startTime);
        //解析音量上报开关和音量上报频率
        parseVolumeDigConfig();
        // 进房耗时统计
        this.costStats = costStats;
        JSONObject jsonObject = new JSONObject();
        JSONObject ucParams = new JSONObject();
        try {
            // Builds {"Str_uc_params":{"pure_audio_push_mod":2}}, which is stored as a string in
            // the entry parameters below.
            ucParams.put("pure_audio_push_mod", 2);
            jsonObject.put("Str_uc_params", ucParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //设置音量大小回调，回调最短间隔为100ms
        if (volumeCallback != null && volumeIntervalMs >= 100) {
            Log2.i(TAG, "enableAudioVolumeEvaluation:" + volumeIntervalMs);
            trtcCloud.en(volumeIntervalMs);
        } else if (volumeDigEnabled) {
            //获取的音量数据只上报不回调
            int realInterval = volumeDigInterval < 100 ? 100 : volumeDigInterval;
            volumeIntervalMs = realInterval;
            trtcCloud.en(volumeIntervalMs);
            Log2.i(TAG, "needDigVolumeEnableAudioVolumeEvaluation:settingDigInterval:" + volumeDigInterval + "callbackInterval:" + volumeIntervalMs);
            ListenerProxy.getInstance().onVolumeEvaluation(volumeIntervalMs);
        }
        // The timer is used only when uploads are less frequent than samples. With a 300 callback
        // and a 1000 upload interval, the handler fires every 1000 ms. With no callback and 1000,
        // both are 1000 and each sample is uploaded directly.
        volumeDigScheduled = volumeDigInterval > volumeIntervalMs;
        if (volumeDigScheduled) {
            handler.sendEmptyMessageDelayed(1, volumeDigInterval);
        }
        trtcCloud.Hn();
        // Entry parameters take the app id, the identifier and user signature returned by signing,
        // the room id and the JSON built above.
        enterParams = new com.tencent.a.b.a_2();
        enterParams.bqe = sdkAppId;
        enterParams.userId = identifier;
        enterParams.bqj = userSign;
        enterParams.avw = roomId;
        enterParams.byz = jsonObject.toString();
        trtcCloud.a(enterParams, 0);
        ListenerProxy.getInstance().onEnterRoomStart(VrConfig.getApplicationContext(), "vr", enterParams, testCtx, VrConfig.isDebug());
    }

    /**
     * The same engine calls as quitRoom, but status, callbacks and the volume timer are left
     * unchanged.
     */
    private void exitRoomIfNeeded() {
        if (trtcCloud != null) {
            Log2.i(TAG, "quitRoom exitRoom");
            trtcCloud.Ho();
            trtcCloud.Hl();

        }
    }

    /**
     * 1. 获取 token
     * 2. 计算 签名: token + roomid
     * 3. 获取 sig: token + 签名 + roomid
     */
    private void requestSigAndEnter(final String userId, final int roomId, final ResultCallback callback, final boolean isCreator, String testCtx) {

        long sigStartTime = System.currentTimeMillis();
        // 上报发起请求 sig 事件
        ReportHelper.report(mAppContext, userId, roomId, sigStartTime);
        String keToken = null;
        StaticDataBuilder.AccessInfo accessInfo = VrConfig.getAccessInfo();
        if (accessInfo != null) {
            keToken = accessInfo.getAccessToken();
        }

        // The token is logged only as present or absent.
        VrLog.d("getSig token = %s", keToken == null ? "null" : "***");
        if (keToken == null) {
            // A missing token fails with 301 for a creator or 300 for a joiner, not the usual 3 or
            // 6.
            handleSigError(new Throwable("token null"), sigStartTime, userId, roomId, callback, isCreator ? 301 : 300);
            return;
        }
        //签名：access_token + voice_id
        String digitalSig = SignatureUtil.calcSignature(keToken, String.valueOf(roomId));
        // Stored in subscriptions so that quitRoom cancels a pending request. The request runs on
        // the io scheduler and its result returns on the main thread, so every state change below
        // happens there.
        subscriptions.add(
                RtcNetClient.getInstance()
                        .getApi()
                        .sign(VrConfig.getSignAppId(), VrConfig.getSignBizId(), digitalSig, new FormBody.Builder().add("token", keToken).add("voice_id", String.valueOf(roomId)).build())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Action1<SignResponse>() {
                                    @Override
                                    public void call(SignResponse signResponse) {
                                        CostStats costStats = new CostStats();
                                        costStats.sigCost = System.currentTimeMillis() - sigStartTime;
                                        VrLog.d("call signResponse = %s", signResponse);
                                        //取到userSign
                                        if (signResponse == null || signResponse.data == null || signResponse.getCode() != 0) {
                                            Log2.e(TAG, "get sig error: errno = " + (signResponse != null ? signResponse.getCode() : null) + ";status = " + (signResponse != null ? signResponse.getStatus() : null));
                                            role = 0;
                                            status = LiveStatus.eLiveInited;
                                            Log2.i(TAG, "set mCurrentStatus eLiveInited(get Sing success)");
                                            int code = 53;
                                            // This local status hides the field; the field was
                                            // already set to Inited on the line above.
                                            String status = null;
                                            if (signResponse != null) {
                                                code = signResponse.getCode();
                                                status = signResponse.getStatus();
                                            }
                                            ReportHelper.report(mAppContext, userId, roomId, null, null, code, status, costStats.sigCost);
                                            if (callback != null) {
                                                RtcResult rs = newResult(isCreator ? 3 : 6);
                                                rs.errorInfo = new ErrorInfo(String.valueOf(50), String.valueOf(code), status);
                                                rs.setCostStats(costStats);
                                                callback.onError(JsonUtil.toJson(rs));
                                            }
                                            destroy();

                                        } else {
                                            ReportHelper.report(mAppContext, userId, roomId, signResponse.data.identifier, signResponse.data.userSig, signResponse.getCode(), signResponse.getStatus(), costStats.sigCost);
                                            // An empty identifier fails with category 51 and an
                                            // empty userSig with category 52; both destroy without
                                            // entering.
                                            if (TextUtils.isEmpty(signResponse.data.identifier)) {
                                                role = 0;
                                                if (callback != null) {
                                                    RtcResult rs = newResult(isCreator ? 3 : 6);
                                                    rs.errorInfo = new ErrorInfo(String.valueOf(51));
                                                    rs.setCostStats(costStats);
                                                    callback.onError(JsonUtil.toJson(rs));
                                                }
                                                destroy();
                                            } else if (TextUtils.isEmpty(signResponse.data.userSig)) {
                                                role = 0;
                                                if (callback != null) {
                                                    RtcResult rs = newResult(isCreator ? 3 : 6);
                                                    rs.errorInfo = new ErrorInfo(String.valueOf(52));
                                                    rs.setCostStats(costStats);
                                                    callback.onError(JsonUtil.toJson(rs));
                                                }
                                                destroy();
                                            } else {
                                                identifier = signResponse.data.identifier;
                                                try {
                                                    // The three ids come from the response body. If any
                                                    // of them fails to parse, a toast is shown and
                                                    // destroy runs.
                                                    sdkAppId = Integer.parseInt(signResponse.getBody().getSdk().sdkAppId);
                                                    signAppId = Integer.parseInt(signResponse.getBody().getSdk().getSign().appId);
                                                    signBizId = Integer.parseInt(signResponse.getBody().getSdk().getSign().bizId);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                    Toast.makeText(mContext, "id invalidate", Toast.LENGTH_SHORT).show();
                                                    // After destroy, trtcCloud is null, so the enterRoom
                                                    // call below answers the callback at its null check.
                                                    destroy();
                                                }
                                                enterRoom(signResponse.data.identifier, signResponse.data.userSig, roomId, costStats, callback, testCtx);
                                            }
                                        }
                                    }
                                },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        handleSigError(throwable, sigStartTime, userId, roomId, callback, isCreator ? 3 : 6);
                                    }
                                }
                        )

        );
    }

    /**
     * sig接口失败
     */
    private void handleSigError(Throwable throwable, long sigStartTime, String userId, int roomId, ResultCallback callback, int errno) {
        // Shared failure path for a missing token and a request error. It records the time since
        // the request started, returns to Inited, answers with the caller's errno and category 53,
        // then destroys.
        role = 0;
        CostStats costStats = new CostStats();
        costStats.sigCost = System.currentTimeMillis() - sigStartTime;
        Log2.e(TAG, "get sig error:" + throwable.getMessage());
        status = LiveStatus.eLiveInited;
        Log2.i(TAG, "set mCurrentStatus eLiveInited(get Sig failed)");
        ReportHelper.report(mAppContext, userId, roomId, null, null, 53, null, costStats.sigCost);
        if (callback != null) {
            RtcResult rs = newResult(errno);
            rs.errorInfo = new ErrorInfo(String.valueOf(53), "", throwable.toString() + ":" + throwable.getMessage());
            rs.setCostStats(costStats);
            callback.onError(JsonUtil.toJson(rs));
        }
        destroy();

    }

    /**
     * 检查是否在主线程
     */
    private void checkMainThread() {
        // Compares thread ids and throws a RuntimeException off the main thread, which protects
        // the unsynchronised state from other threads.
        if (Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId()) {
            throw new RuntimeException("not called in main thread...");
        }
    }

    /**
     * 生成 ResultJSON body
     */
    @Override
    public String buildResultJson(int code) {
        // Uses userId and roomId as they stand at call time, so results built after a reset carry
        // the reset values.
        return JsonUtil.toJson(new RtcResult(userId, roomId, code));
    }

    public RtcResult newResult(int code) {
        return new RtcResult(userId, roomId, code);
    }

    /**
     * 根据是否开麦闭麦情况，调用方法记录音量数据
     */
    private void uploadVolumeIfNeeded() {
        // Uploads only when uploads are on and a sample is cached; the reporter is given imParam
        // and initialised before each report.
        if (volumeDigEnabled && volumeData != null) {
            VolumeReporter.setImParam(imParam);
            VolumeReporter.init(mAppContext);
            VolumeReporter.report(mAppContext, role, volumeData, roomId, userId, micEnabled);
            volumeData = null;
        }
    }

    /**
     * 退出或销毁时，上报缓存的音量数据
     */
    private void uploadVolumeOnExit() {
        // Same as uploadVolumeIfNeeded, but passes an extra false flag to the reporter for the
        // final upload.
        if (volumeDigEnabled && volumeData != null) {
            VolumeReporter.setImParam(imParam);
            VolumeReporter.init(mAppContext);
            VolumeReporter.report(mAppContext, role, volumeData, roomId, userId, micEnabled, false);
            volumeData = null;
        }
    }

    /**
     * Clears any pending timer message, uploads, then posts the next one, so only one timer chain
     * is running. The chain continues until quitRoom or destroy removes the messages.
     */
    private void scheduleVolumeUpload() {
        if (volumeUploading) {
            return;
        }
        volumeUploading = true;
        handler.removeMessages(1);
        uploadVolumeIfNeeded();
        handler.sendEmptyMessageDelayed(1, volumeDigInterval);
        volumeUploading = false;
    }


    /**
     * Static nested class, so it holds no reference to the manager and reaches it through the
     * static instance; message 1 triggers the next timed upload.
     */
    private static class VolumeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    instance.scheduleVolumeUpload();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Ordinals are sent as error codes in failure results, so reordering these values changes the
     * reported codes.
     */
    enum LiveStatus {
        eLiveIdle, eLiveIniting, eLiveInited, eLiveEntering, eLiveEstablish, eLiveEnd,
    }

}
