/*
 * Wraps the Main device-identity SDK. It sets the SDK up, asks it for a union ID, and reports
 * collection events tagged with a ucid, an action code and the stored union ID. Setup runs either
 * through initDigitalUnion alone or through phase one followed by phase two. Either path sets the
 * static success flags, then calls init, which stores the dependency on the singleton, registers
 * the upload receiver and starts a collection cycle. Each cycle waits, posts an encrypted config
 * request, and on a good reply reports once and arms an AlarmManager broadcast that re-enters the
 * cycle through the receiver. Expiry and last-config time are kept in SharedPreferenceManager,
 * while retry state lives on the singleton.
 */
package com.cydetec.ljdataunion;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.shuzilm.core.Listener;
import cn.shuzilm.core.Main;

import com.google.gson.GsonBuilder;
import com.cydetec.httpservice.adapter.callAdapter.HttpCall;
import com.cydetec.ljdataunion.commons.DataInfoBean;
import com.cydetec.ljdataunion.commons.UploadDataVo;
import com.cydetec.ljdataunion.config.APPConfigHelper;
import com.cydetec.ljdataunion.config.AppConfig;
import com.cydetec.ljdataunion.listener.DigitalUnionDependency;
import com.cydetec.ljdataunion.network.bean.BaseResultDataInfo;
import com.cydetec.ljdataunion.network.callback.LinkCallbackAdapter;
import com.cydetec.ljdataunion.network.service.APIService;
import com.cydetec.ljdataunion.network.service.CommonApiService;
import com.cydetec.ljdataunion.utils.DESUtil;
import com.cydetec.ljdataunion.utils.DataUnionUtil;
import com.cydetec.ljdataunion.utils.DeviceUtil;
import com.cydetec.ljdataunion.utils.DigitalUnionUtil;
import com.cydetec.ljdataunion.utils.LogUtil;
import com.cydetec.ljdataunion.utils.RSAUtils;
import com.cydetec.ljdataunion.utils.RandomStringUtils;
import com.cydetec.ljdataunion.utils.SharedPreferenceManager;
import com.cydetec.ljdataunion.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

public class DigitalUnionManager {
    public static final String TAG = "DigitalUnionManager";
    /**
     * The constructor assigns this itself, so getInstance and the static init path both end up
     * holding the same object once one exists.
     */
    private static volatile DigitalUnionManager sInstance;
    /**
     * Gates requestDUConfig, both reporting upload paths and uploadInfo. It becomes true only when
     * the union-ID request in either setup path returned without throwing.
     */
    private static volatile boolean isInitSuccess;
    /**
     * Set by initDigitalUnionPhaseOne. Phase two returns early while it is false.
     */
    private static volatile boolean isInitPartOneSuccess;
    private CommonApiService mApiService;
    private Context mContext;
    // 重试次数
    private static final int RETRY_TOTAL = 10;
    /**
     * Counts consecutive failed config replies. A successful reply resets it to 0, and each
     * failure compares it against RETRY_TOTAL.
     */
    private int mRetryCount = 0;
    /**
     * While true, getNextTriggerTime schedules the next alarm one minute out instead of at config
     * expiry. A successful config reply clears it.
     */
    private boolean isCollectOrUploadError;
    /**
     * Supplies the map data used for the ucid and receives the union ID. It may be null, in which
     * case init neither registers the receiver nor starts the first collection.
     */
    private DigitalUnionDependency mDependency;

    public interface OAIDListener {
        void handler(String oaid);
    }

    /**
     * Reached only through getInstance and init. It also installs a global AppConfig holding this
     * context.
     */
    private DigitalUnionManager(Context context) {
        sInstance = this;
        mContext = context;
        initAppConfig(context);
    }

    /**
     * Returns null until some setup path has created the instance.
     */
    public static DigitalUnionDependency getDependency() {
        if (sInstance != null) {
            return sInstance.mDependency;
        }
        return null;
    }

    /**
     * Uses double-checked locking over the volatile field. The context of the first call wins, and
     * contexts passed later are ignored.
     */
    public static DigitalUnionManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DigitalUnionManager.class) {
                if (sInstance == null) {
                    sInstance = new DigitalUnionManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns an absolute wall-clock time in milliseconds. Example: expiry 3600 s with the last
     * config 1000 s ago gives 3,600,000 + last - now = 2,600,000 ms of delay. The error flag
     * forces 60 s, and a zero or negative delay becomes 10 s.
     */
    private long getNextTriggerTime() {
        // 距离下次触发的毫秒数
        long triggerAtMillis;
        // config接口返回的有效期
        long expireTime = SharedPreferenceManager.getInstance(mContext).getExpireTime() * 1000;
        LogUtil.e("expireTime is : " + expireTime);
        // 计算距离下次触发的毫秒数（下次发送收集事件的时间）
        // 下次触发的时间 = config接口返回的有效期时间 + 上次获取配置的时间 - 当前的系统时间
        triggerAtMillis = expireTime + SharedPreferenceManager.getInstance(mContext).getLastConfigTime() - System.currentTimeMillis();
        // 如果收集上传数据出现异常，则放到1分钟后进行重试
        if (isCollectOrUploadError) {
            triggerAtMillis = 60 * 1000;
        }
        // 已过有效期则10秒后触发
        if (triggerAtMillis <= 0) {
            triggerAtMillis = 10 * 1000;
        }
        LogUtil.e("延迟" + triggerAtMillis / 1000 + "秒后发送收集事件");
        // The relative delay is turned into an absolute time because RTC_WAKEUP alarms take a
        // wall-clock trigger time.
        triggerAtMillis = System.currentTimeMillis() + triggerAtMillis;
        return triggerAtMillis;
    }

    /**
     * The listener always receives a non-null string: null or "NA" from the SDK becomes "". If the
     * SDK call throws synchronously the listener gets "" at once; otherwise the answer arrives
     * later through the SDK callback.
     */
    public static void getOAID(Context mContext, OAIDListener oaidListener) {
        try {
            Main.getOpenAnmsID(mContext, new Listener() {
                @Override
                public void handler(String openAnonymousId) {
                    if (openAnonymousId == null || openAnonymousId.equals("NA")) {
                        openAnonymousId = "";
                    }
                    if (oaidListener != null) {
                        oaidListener.handler(openAnonymousId);
                    }
                }
            });
        } catch (Throwable tr) {
            tr.printStackTrace();

            if (oaidListener != null) {
                oaidListener.handler("");
            }
        }
    }

    /**
     * 获取请求的JSON字符串
     */
    private String getRequestJsonInfo() {
        // Builds the config request body. A random 10-character key is RSA-encrypted into the
        // ticket, and the payload map is 3DES-encrypted with an MD5 of version, package, platform,
        // timestamp and that same key, so the receiver can rebuild the DES secret after recovering
        // the key. If encryption fails, ticket becomes "" and data stays null.
        DataInfoBean dataInfoBean = new DataInfoBean();

        String packageName = mContext.getPackageName();
        long timestamp = System.currentTimeMillis();
        // 生成一个协商密钥
        String key = RandomStringUtils.randomAlphanumeric(10);

        // This literal is also hashed into the DES secret below, so the two must stay equal.
        dataInfoBean.setVersion("2.0.1");
        dataInfoBean.setPackageName(packageName);
        // The timestamp sent in clear is the same value mixed into the DES secret; a different
        // value here would give a secret the other side cannot reproduce.
        dataInfoBean.setTimestamp(timestamp);

        String ticket = "";
        try {
            // 使用RSA公钥对key进行加密
            String pubKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCknXa5FeHxk+t0fNHtp/NNOVfvmJ6N3oIJb06gp3hTLbI/R+FVIzSegsS8xHjJNMDtkIHZETxshSP03f5xK4BhidERskjktcOO+fCRFf2B8y9TpfZ7zaBZa8DMQGeVXuldQw6wsq13JL4kGT9d9Og0pkUFc8CRYvvFNCD7SXhcEQIDAQAB";

            ticket = RSAUtils.encrypt(key, pubKey, null);
        } catch (Exception e) {
            e.printStackTrace();
            ticket = "";
        }

        dataInfoBean.setTicket(ticket);

        // data字段的DES密钥
        String DESSecret = DeviceUtil.md5("2.0.1" + packageName + dataInfoBean.getPlatform() + timestamp + key);
        String data = null;
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("appVersion", Tools.getReleaseVersion(mContext));
            map.put("build", Tools.getBuildVersion(mContext));
            // ucid is added only when both the dependency and its map are present; otherwise the
            // key is left out of the payload.
            if (mDependency != null && mDependency.getMapData() != null) {
                map.put("ucid", DigitalUnionUtil.getUcid(mDependency.getMapData()));
            }
            map.put("udid", DeviceUtil.getUDID());
            // disableHtmlEscaping keeps characters such as = and < literal instead of turning them
            // into unicode escapes.
            String requestStr = new GsonBuilder().disableHtmlEscaping().create().toJson(map);
            data = DESUtil.encryptThreeDESECB(requestStr, DESSecret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dataInfoBean.setData(data);

        String dataInfoJson = new GsonBuilder().disableHtmlEscaping().create().toJson(dataInfoBean);
        return dataInfoJson;
    }

    /**
     * 统一账号唯一标识初始化（第一阶段）
     */
    public static void initDigitalUnionPhaseOne(Context mContext) {
        // Only sets up and configures the SDK, with no union-ID request. Any exception leaves
        // isInitPartOneSuccess false, which makes phase two a no-op.
        try {
            Main.init(mContext, "YOUR_SHUZILM_API_KEY");
            Main.setConfig("url", DataUnionUtil.getDomainName());
            Main.setConfig("cdlmt", "1");
            Main.setConfig("pkglist", "1");
            Main.setConfig("imei", "1");
            isInitPartOneSuccess = true;
        } catch (Exception e) {
            isInitPartOneSuccess = false;
            LogUtil.e(TAG, "initShuzilm phase 1 error" + e.toString());
        }
    }

    /**
     * 统一账号唯一标识初始化（第二阶段）
     * 使用时必须先调用DigitalUnionManager.initDigitalUnionPhaseOne(context)
     */
    public static void initDigitalUnionPhaseTwo(Context mContext, DigitalUnionDependency dependency) {
        // Returning here also skips init, so no receiver is registered and no collection cycle
        // starts.
        if (!isInitPartOneSuccess) {
            LogUtil.e(TAG, "initShuzilm phase 2 ,please initPhaseOne first !");
            return;
        }

        // Only the union-ID request is guarded. init runs whether or not it succeeded, but with
        // isInitSuccess false the config request inside it returns immediately.
        try {
            // 调用SDK获取UnionID
            requestDigitalUnionID(mContext, dependency);

            isInitSuccess = true;
        } catch (Throwable e) {
            LogUtil.e(TAG, "initShuzilm phase 2 error" + e.toString());
            isInitSuccess = false;
        }

        init(mContext, dependency);
    }

    /**
     * 统一账号唯一标识初始化
     */
    public static void initDigitalUnion(Context mContext, DigitalUnionDependency dependency) {
        // Performs the phase-one setup and the union-ID request inside one try block. Any
        // Throwable at any step clears isInitSuccess.
        try {
            Main.init(mContext, "YOUR_SHUZILM_API_KEY");
            if (dependency != null) {
                dependency.isDebug();
            }

            // Uses the getDomainName(false) overload, unlike phase one, which calls the
            // no-argument version.
            Main.setConfig("url", DataUnionUtil.getDomainName(false));
            Main.setConfig("cdlmt", "1");
            Main.setConfig("pkglist", "1");
            Main.setConfig("imei", "1");

            // 调用SDK获取UnionID
            requestDigitalUnionID(mContext, dependency);

            isInitSuccess = true;
        } catch (Throwable e) {
            LogUtil.e(TAG, "initShuzilm error" + e.toString());
            isInitSuccess = false;
        }

        init(mContext, dependency);
    }

    /**
     * Creates the singleton if needed. With a non-null dependency it stores it, registers the
     * receiver for the upload action, and starts a cycle with action code 3. A registration
     * failure is only logged.
     */
    private static void init(@NonNull Context context, DigitalUnionDependency dependency) {
        if (sInstance == null) {
            sInstance = new DigitalUnionManager(context);
        }

        if (dependency != null) {
            sInstance.mDependency = dependency;

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cydetec.ljdataunion.upload");
            try {
                // The receiver must be in place before any alarm fires, because the alarm delivers
                // exactly this action as a broadcast.
                context.registerReceiver(sInstance.mBroadcastReceiver, filter);
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            }

            // 每次初始化就发起一次收集
            sInstance.uploadForAction(3);
        }
    }

    /**
     * Receives the alarm broadcast. If less than half the expiry has passed since the last config,
     * the alarm counts as early and is only re-armed; for example, with a 3600 s expiry and 1000 s
     * elapsed, 1,000,000 < 1,800,000. Otherwise a new config cycle starts with action code 0.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (!"com.cydetec.ljdataunion.upload".equals(action)) {
                return;
            }

            long expireTime = SharedPreferenceManager.getInstance(mContext).getExpireTime();
            long lastConfigTime = SharedPreferenceManager.getInstance(mContext).getLastConfigTime();
            // 距上次获取配置的时间不足有效期的一半，则重新开启定时器
            if ((System.currentTimeMillis() - lastConfigTime) < (expireTime * 1000 / 2)) {
                LogUtil.e("sumeng timer error restart");
                startScheduleTask();
                return;
            }


            // 重新请求config
            requestDUConfig(0);
        }
    };

    /**
     * Skipped silently unless isInitSuccess is true. The body is built inside the delayed
     * runnable, so its timestamp matches the moment of sending. A reply with data and code 0
     * resets the retry state and stores the config; a null reply, null data or a nonzero code goes
     * to retryStartScheduleTask. An exception from enqueue is only logged, and no retry is
     * scheduled for it.
     */
    private void requestDUConfig(final int action) {
        if (!isInitSuccess) {
            LogUtil.e("requestDUConfig: has not init or init failure !");
            return;
        }

        // 延迟15秒请求配置
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                        , getRequestJsonInfo());

                // The service is created on first use and cached on the instance; uploadDeviceInfo
                // shares the same cached service.
                if (mApiService == null) {
                    mApiService = APIService.createService(CommonApiService.class);
                }

                HttpCall<BaseResultDataInfo<UploadDataVo>> configCall = mApiService.getConfig(requestBody);
                // okhttp
                try {
                    configCall.enqueue(new LinkCallbackAdapter<BaseResultDataInfo<UploadDataVo>>() {
                        @Override
                        public void onResponse(BaseResultDataInfo<UploadDataVo> dataInfo, Response<?> originalResponse, Throwable t) {
                            super.onResponse(dataInfo, originalResponse, t);

                            if (dataInfo != null && dataInfo.getData() != null) {
                                if (dataInfo.getCode() == 0) {
                                    LogUtil.e("获取配置接口成功");
                                    isCollectOrUploadError = false;
                                    mRetryCount = 0;
                                    UploadDataVo uploadDataVo = dataInfo.getData();
                                    // 存储最新的配置数据过期时间
                                    SharedPreferenceManager.getInstance(mContext).setLastConfigTime(System.currentTimeMillis());
                                    SharedPreferenceManager.getInstance(mContext).setExpireTime(uploadDataVo.getExpire());

                                    // When uswitch is anything but 1, nothing is reported and no
                                    // alarm is armed, so automatic cycles stop.
                                    if (uploadDataVo.getUswitch() == 1) {
                                        // 发起一次事件收集
                                        uploadData(action);
                                        // 定时事件收集
                                        startScheduleTask();
                                    }
                                } else {
                                    LogUtil.e(TAG, "获取配置失败:" + dataInfo.getMsg());
                                    retryStartScheduleTask();
                                }
                            } else {
                                LogUtil.e(TAG, "获取配置失败.");
                                retryStartScheduleTask();
                            }
                        }
                    });
                } catch (Throwable th) {
                    LogUtil.e("okhttp config error: " + th.toString());
                }
            }
        };
        // handler延时
        handler.postDelayed(runnable, 15 * 1000);
    }

    /**
     * Builds the action "ucid,2,"; for example, ucid 42 gives "42,2,". The SDK answers
     * asynchronously. The callback stores the union ID under KEY_DU_ID, where upload and
     * getDigitalUnionID read it, and hands it to the dependency. The log line runs before that
     * callback arrives.
     */
    private static void requestDigitalUnionID(Context mContext, DigitalUnionDependency dependency) {
        String ucid = "";
        if (dependency != null) {
            ucid = String.valueOf(DigitalUnionUtil.getUcid(dependency.getMapData()));
        }

        String action = ucid + "," + 2 + ",";
        Main.getQueryID(mContext, "", action, 1, new Listener() {
            @Override
            public void handler(String unionID) {
                SharedPreferenceManager.getInstance(mContext).putString(SharedPreferenceManager.KEY_DU_ID, unionID);
                // unionID 回传给业务侧
                if (dependency != null) {
                    dependency.saveDigitalUnionData(unionID);
                }
            }
        });
        LogUtil.e("action sumeng id: " + action);
    }

    private void retryStartScheduleTask() {
        // 执行到这里，则说明一定有异常
        isCollectOrUploadError = true;
        // The counter is incremented before the check. Failures 1 through 10 re-arm the alarm one
        // minute out; from the 11th consecutive failure no alarm is set, so the cycle stops.
        int curretn = ++mRetryCount;
        if (curretn <= RETRY_TOTAL) {
            // 10次内 进行重试
            startScheduleTask();
        }
    }

    /**
     * Replaces the dependency only when an instance exists. Otherwise it returns null and drops
     * the argument.
     */
    public static DigitalUnionDependency setDependency(DigitalUnionDependency dependency) {
        if (sInstance != null) {
            sInstance.mDependency = dependency;
            return dependency;
        }
        return null;
    }

    /**
     * 启动定时器
     */
    private void startScheduleTask() {

        // 创建Intent对象
        Intent intent = new Intent("com.cydetec.ljdataunion.upload");
        // Request code 0 with FLAG_UPDATE_CURRENT maps to the same PendingIntent on every call, so
        // each new alarm replaces the pending one instead of adding another. Any failure while
        // building it abandons scheduling without a log.
        PendingIntent pendingIntent;
        try {
            // Android 6 之后pendingIntent的flag调整
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } catch (Throwable th) {
            return;
        }

        // 获取AlarmManager系统服务
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // If the alarm service is missing, no alarm is set and the cycle stops.
        if (alarmManager != null) {
            long triggerAtMillis = getNextTriggerTime();
            try {
                // 设置一个在下次触发时间发送广播的闹钟
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On API 23 and later, setAndAllowWhileIdle lets the alarm fire during Doze.
                    // Scheduling errors are only logged.
                    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
                } else {
                    //闹钟在待机状态下唤醒
                    alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
                }
            } catch (Throwable th) {
                LogUtil.e("startScheduleTask >> th:" + th);
            }
        }
    }

    /**
     * 初始化AppConfig
     */
    private void initAppConfig(Context context) {
        // Replaces whatever AppConfig APPConfigHelper held before with one bound to this context
        // and a sans-serif typeface.
        AppConfig appConfig = new AppConfig();
        appConfig.setContext(context);
        appConfig.setTypeface(Typeface.SANS_SERIF);
        APPConfigHelper.setAppConfig(appConfig);
    }

    /**
     * invokeSeasonal runs before the ucid is read from the dependency. With no dependency, the
     * ucid comes from getUcid(null). Either way the device channel is used.
     */
    private void uploadData(int action) {
        if (mDependency != null) {
            mDependency.invokeSeasonal();
            String ucid = String.valueOf(DigitalUnionUtil.getUcid(mDependency.getMapData()));
            upload(mContext, DeviceUtil.getChannel(mContext), ucid, action);
        } else {
            String ucid = String.valueOf(DigitalUnionUtil.getUcid(null));
            upload(mContext, DeviceUtil.getChannel(mContext), ucid, action);
        }
    }

    @Nullable
    public String getDigitalUnionID(Context context) {
        // Returns whatever the asynchronous union-ID callback last stored. Before the first
        // callback, the key may hold nothing yet.
        String duId = SharedPreferenceManager.getInstance(context).getString(SharedPreferenceManager.KEY_DU_ID);
        return duId;
    }

    /**
     * 手动收集
     *
     * @param ucid ucid
     */
    public void upload(Context context, String ucid) {
        // Manual uploads report action code 1.
        upload(context, DeviceUtil.getChannel(context), ucid, 1);
    }

    /**
     * 手动收集
     *
     * @param action action
     */
    public void upload(Context context, String channel, String ucid, int action) {
        // Reports the string "ucid,action,unionID"; for example, "42,1,abc". An empty channel is
        // replaced by the device channel. The call does nothing before a successful setup.
        if (!isInitSuccess) {
            LogUtil.e("upload Main.report(): has not init or init failure !");
            return;
        }

        String action_value = ucid + "," + action + "," + SharedPreferenceManager.getInstance(mContext).getString(SharedPreferenceManager.KEY_DU_ID);
        if (TextUtils.isEmpty(channel)) {
            channel = DeviceUtil.getChannel(context);
        }
        Main.report(context, channel, action_value);
        LogUtil.e("action: " + action_value);
    }

    /**
     * 手动收集
     *
     * @param ucid ucid
     */
    public void upload(String ucid) {
        // Uses the context stored at construction instead of a caller-supplied one.
        upload(mContext, DeviceUtil.getChannel(mContext), ucid, 1);
    }

    /**
     * 主动收集数据
     */
    public void upload(HashMap<String, Object> map) {
        // A null map is ignored, and the request is also blocked until setup has succeeded.
        if (map == null) {
            return;
        }

        if (!isInitSuccess) {
            LogUtil.e("upload: has not init or init failure !");
            return;
        }

        uploadDeviceInfo(map);
    }

    /**
     * Sends the same config request as requestDUConfig but after 10 s. It stores no expiry, does
     * no retry and sets no alarm. The map is reported only on code 0 with uswitch 1; every other
     * outcome is dropped silently.
     */
    private void uploadDeviceInfo(final HashMap<String, Object> map) {
        // 延迟10秒请求配置
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                        , getRequestJsonInfo());
                if (mApiService == null) {
                    mApiService = APIService.createService(CommonApiService.class);
                }
                HttpCall<BaseResultDataInfo<UploadDataVo>> configCall = mApiService.getConfig(requestBody);
                // okhttp
                try {
                    configCall.enqueue(new LinkCallbackAdapter<BaseResultDataInfo<UploadDataVo>>() {
                        @Override
                        public void onResponse(BaseResultDataInfo<UploadDataVo> dataInfo, Response<?> originalResponse, Throwable t) {
                            super.onResponse(dataInfo, originalResponse, t);

                            if (dataInfo != null && dataInfo.getData() != null) {
                                if (dataInfo.getCode() == 0) {
                                    LogUtil.e("trigger config success");
                                    if (dataInfo.getData().getUswitch() == 1) {
                                        // 发起一次事件收集
                                        uploadInfo(map);
                                    }
                                }
                            }
                        }
                    });
                } catch (Throwable th) {
                    LogUtil.e("okhttp config report error: " + th.toString());
                }
            }
        };
        // handler 延时10秒
        handler.postDelayed(runnable, 10 * 1000);
    }

    /**
     * Reads the ucid from the dependency map, then starts a config cycle that reports with the
     * given action code once a good reply arrives.
     */
    private void uploadForAction(final int action) {
        HashMap<String, Object> map = new HashMap<>();

        Map<String, Object> dataMap = null;
        if (mDependency != null) {
            dataMap = mDependency.getMapData();
        }

        // Stays "0" when the dependency, its map, or the map's contents are absent.
        String ucid = "0";
        if (dataMap != null && !dataMap.isEmpty()) {
            ucid = String.valueOf(dataMap.get("key_ucid"));
        }

        map.put("key_ucid", ucid);
        map.put("key_action", action);
        requestDUConfig(action);
    }

    /**
     * Needs key_action in the map as an Integer, since it is unboxed to int, and takes the channel
     * from key_channel. The ucid comes from getUcid on the same map, and the union ID is whatever
     * was last stored under KEY_DU_ID.
     */
    private void uploadInfo(HashMap<String, Object> map) {
        if (!isInitSuccess) {
            LogUtil.e("uploadInfo Main.report(): has not init or init failure !");
            return;
        }

        String unionID = SharedPreferenceManager.getInstance(mContext).getString(SharedPreferenceManager.KEY_DU_ID);

        long ucid = DigitalUnionUtil.getUcid(map);
        int action = (Integer) map.get("key_action");
        String upChannel = (String) map.get("key_channel");
        String action_value = ucid + "," + action + "," + unionID;
        Main.report(mContext, upChannel, action_value);
        LogUtil.e("action: " + action_value);
    }
}
