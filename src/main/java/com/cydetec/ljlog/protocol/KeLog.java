package com.cydetec.ljlog.protocol;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ke.control.LJCloudConfigManager;
import com.cydetec.common.utils.json.JsonTools;
import com.cydetec.ljlog.LogCollectSDK;
import com.cydetec.ljlog.bean.ClouldDataBean;
import com.cydetec.ljlog.logmapping.KeLogListener;
import com.cydetec.ljlog.util.KeLogCollectManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 日志输出工具
 */
public class KeLog {
    private static final String TAG = "KeLogUtil";
    /**
     * Optional callback that only receives lines on the debug-package or forced path of formatLog.
     */
    private static KeLogListener mkeLogListener;
    /**
     * Combined with mClouldEnable in setCloudEnable; it starts true, so the cloud switch alone
     * decides until setAbEnable is called.
     */
    private static boolean mABTestEnable = true;
    //云开关是否打开
    private static boolean mClouldEnable = true;
    /**
     * Last cloud config that parsed to a non-null bean; a parse exception keeps the previous one.
     */
    private static ClouldDataBean clouldDataBean;
    /**
     * Registered by init only in non-main processes.
     */
    private static MyBroadCastReceiver myBroadCastReceiver;
    //保存上下文弱引用
    private static WeakReference<Application> mContext;
    //是不是有ab 和 云开关，同时开启
    private static boolean mEnable;
    /**
     * 日志配置，针对以下4个维度进行判断
     */
    private static ArrayList<Integer> KeLogLevelStrategy;
    /**
     * Filters from the cloud config, where a null or empty list disables that filter: the level
     * and type lists are allow-lists, while this subType list is a block-list.
     */
    private static ArrayList<String> customerNoLogSubTypeStrategy;
    //日志开关配置
    private static boolean KeLogSwitchStrategy;
    private static ArrayList<Integer> KeLogTypeStrategy;
    private static String configs;
    /**
     * 是否是debug包
     */
    private static boolean isDebugPackage = true;


    /**
     * When false, formatLog drops entries from non-main processes; setClouldData also passes it as
     * isForce, so those processes get mClouldEnable=false.
     */
    private static boolean multiProcessEnable;

    //打印日志的最大阈值限制
    private static long maxLimit = 102400;

    private KeLog() {

    }

    /**
     * 打印日志
     *
     * @param keLogLeve      日志级别
     * @param keLogType      大类
     * @param subType        子类型
     * @param logDescription 动态的日志数据
     */
    public static void debug(@KeLogLevel int keLogLeve,
                             @KeLogType int keLogType,
                             String subType,
                             String logDescription) {
        // A fresh HashMap gives formatLog a mutable map holding only logDesc; isTest=true means a
        // release package without force builds the line and then discards it.
        Map<String, String> map = new HashMap<>();
        map.put("logDesc", logDescription);
        formatLog(true, keLogLeve, keLogType, subType, map, false);
    }

    /**
     * 统一处理日志输出
     * @param isTest   是否是测试 (调试)
     * @param keLogLeve  日志级别
     * @param keLogType  大类
     * @param subType    子类型
     * @param values     动态的日志数据
     * @param isForce    是否是强制打印日志
     */
    public static void formatLog(boolean isTest, @KeLogLevel int keLogLeve, @KeLogType int keLogType, String subType, Map<String, String> values, boolean isForce) {
        // No context means init has not run or the Application is gone, so nothing is logged.
        if(mContext == null || mContext.get() == null) return;

        if(!LogCollectSDK.isMainProcess(mContext.get()) && !multiProcessEnable) {
            return;
        }

        // mEnable starts false and is written only by setEnable, so logging stays off until init
        // or a switch setter turns it on.
        if (!mEnable) {
            return;
        }

        //进行本地配置判断，主要是针对level
        if (KeLogLevelStrategy != null && KeLogLevelStrategy.size() > 0 &&
                !KeLogLevelStrategy.contains(keLogLeve)) {
            return;
        }

        //进行本地配置判断，主要是针对type
        if (KeLogTypeStrategy != null && KeLogTypeStrategy.size() > 0 &&
                !KeLogTypeStrategy.contains(keLogType)) {
            return;
        }

        //进行本地配置判断，屏蔽不用记录的sub类型
        if (customerNoLogSubTypeStrategy != null && customerNoLogSubTypeStrategy.size() > 0 &&
                customerNoLogSubTypeStrategy.contains(subType)) {
            return;
        }

        //内容详情
        JSONObject codeInnerDetail = new JSONObject();

        Gson gson = new Gson();

        // Values are converted to org.json through a Gson round trip; if that fails, the exception
        // is printed and params ends up null instead of aborting the log.
        JSONObject inputValueJson = null;
        if (values != null) {
            try {
                String singValues = gson.toJson(values);
                inputValueJson = new JSONObject(singValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        StringBuilder stringBuilder = new StringBuilder();
        try {
            codeInnerDetail.put("line", getLineNumber());
            codeInnerDetail.put("className", getClassName());
            codeInnerDetail.put("threadNum", Thread.currentThread().getId());
            codeInnerDetail.put("threadName", Thread.currentThread().getName());
            codeInnerDetail.put("method", getMethodName());
            codeInnerDetail.put("time", System.currentTimeMillis());
            codeInnerDetail.put("progress",LogCollectSDK.getProcessName());

            //日志超过最大阈值时只保留截断后的logDesc
            if (inputValueJson != null && inputValueJson.toString().getBytes().length > maxLimit) {
                stringBuilder.append("internalType=1");
                JSONObject jsonLimit = new JSONObject();
                jsonLimit.put("limitDesc", "日志长度超过限制");
                // values is non-null here because inputValueJson was built from it; a missing
                // logDesc is stored as null.
                if (values.get("logDesc") != null && values.get("logDesc").toString().length() > 1000) {
                    jsonLimit.put("logDesc", values.get("logDesc").toString().substring(0, 1000));
                } else {
                    jsonLimit.put("logDesc", values.get("logDesc"));
                }
                codeInnerDetail.put("params", jsonLimit);
            } else {
                codeInnerDetail.put("params", inputValueJson);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        stringBuilder.append("kelog://");
        if (isTest) {
            stringBuilder.append("debug?");
        } else {
            stringBuilder.append("online?");
        }
        stringBuilder.append("level=" + keLogLeve);
        stringBuilder.append("&type=" + keLogType);
        stringBuilder.append("&subType=" + subType);
        stringBuilder.append("&value=" + codeInnerDetail.toString());
        stringBuilder.append("#logEnd#");
        stringBuilder.append("\n");

        //如果是debug包，内部打印，打印日志格式如下：debug?xx&xx&xx   online?xx&xx&xx
        //如果强制打印日志数据
        if (isDebugPackage || isForce) {
            // Debug packages and forced calls output every entry, including debug ones, and also
            // reach printLogCat and the listener.
            KeLogCollectManager.getInstance().printer(stringBuilder.toString());
            printLogCat(stringBuilder.toString(), keLogLeve);

            // SDK使用方添加回调接口 默认不做任何处理
            if (mkeLogListener != null) {
                mkeLogListener.keLogPrint(stringBuilder.toString());
            }
        } else if (!isTest) {
            // In a release package without force, only online entries reach the collect manager,
            // and debug entries are dropped here.
            KeLogCollectManager.getInstance().printer(stringBuilder.toString());
        }
    }

    public static void printLogCat(String msg, int keLogLeve) {
    }

    /**
     * 获取所调用方法的类名
     *
     * @return 调用方的类名
     */
    public static String getClassName() {
        // Index 5 counts past the Android runtime's frames for VMStack, Thread.getStackTrace, this
        // getter, formatLog and the debug/release wrapper, landing on the wrapper's caller.
        // Calling formatLog directly or adding a wrapper layer shifts the result by one frame.
        return Thread.currentThread().getStackTrace()[5].getClassName();
    }

    /**
     * 方法被调用的行数
     *
     * @return 调用方的行号
     */
    public static int getLineNumber() {
        // Same depth-5 frame as getClassName, so this is the caller's line number.
        return Thread.currentThread().getStackTrace()[5].getLineNumber();
    }

    /**
     * 获取自己所在的方法
     *
     * @return 调用方的方法名
     */
    public static String getMethodName() {
        // Same depth-5 frame, so this is the calling method's name.
        return Thread.currentThread().getStackTrace()[5].getMethodName();
    }

    /**
     * 初始化kelog日志
     *
     * @param context  application
     * @param enable   是否启用SDK
     * @param appMode 当前包渠道
     */
    public synchronized static void init(Application context, boolean enable, String appMode) {
        // A null Application leaves every static untouched, so later log calls return early.
        if (context == null){
            return;
        }
        // Stored before the config load because setClouldData and formatLog do nothing without a
        // context; the weak reference does not keep the Application alive.
        mContext = new WeakReference<>(context);

        // Only the exact string release marks a release package; null, empty or any other mode
        // counts as debug and prints every entry.
        if (TextUtils.isEmpty(appMode)) {
            //是否是调试版本，如果是false，将不会在控制台中打印
            isDebugPackage = true;
        } else {
            //是否是调试版本，如果是false，将不会在控制台中打印
            if (appMode == null || !appMode.equals("release")) {
                isDebugPackage = true;
            } else {
                isDebugPackage = false;
            }
        }

        //接受其他进程消息
        myBroadCastReceiver = new MyBroadCastReceiver();

        // Only non-main processes listen, so the main process can make them reload the cloud
        // config through setClouldData(true).
        if(mContext != null && mContext.get() != null && !LogCollectSDK.isMainProcess(mContext.get())) {
            IntentFilter intentFilter = new IntentFilter("getClouldData");
            context.registerReceiver(myBroadCastReceiver, intentFilter);
        }

        // Loads the cloud config and sets mEnable before LogCollectSDK.init reads it; false avoids
        // broadcasting during startup.
        setClouldData(false);

        LogCollectSDK.init(context, mEnable, isDebugPackage);

        // Lifecycle logging is registered only when logging is enabled at init time; enabling it
        // later does not add it.
        if (!mEnable) {
            return;
        }

        /*
         * 跟随application的生命周期，目前主要跟进当application
         * 在顶层的时候及多次触发kelog的写入
         */
        context.registerActivityLifecycleCallbacks(new KeLogLifeCallback());
    }


    /**
     * 打印量产日志
     *
     * @param keLogLeve 日志级别
     * @param keLogType 大类
     * @param subType   子类型
     * @param msg       内容
     */
    public static void release(@KeLogLevel int keLogLeve, @KeLogType int keLogType, String subType, String msg) {
        // Same as debug but with isTest=false, so in release packages the line still reaches the
        // collect manager.
        Map<String, String> map = new HashMap<>();
        map.put("logDesc", msg);
        formatLog(false, keLogLeve, keLogType, subType, map, false);
    }


    /**
     * 暴露出ab开关，方便内部进行设置
     *
     * @param enable
     */
    public static void setAbEnable(boolean enable) {
        // Sets mEnable directly, without consulting mClouldEnable; a later setCloudEnable
        // recomputes it as the AND of both switches.
        mABTestEnable = enable;
        setEnable(enable);

    }


    /**
     * 设置日志开关
     */
    public static void setCloudEnable(boolean enable, boolean isForce) {
        // In a non-main process the cloud switch is forced off unless isForce is set. Example:
        // non-main process, enable=true, isForce=false gives mEnable=false.
        if(mContext != null && mContext.get() != null && !LogCollectSDK.isMainProcess(mContext.get())
                && !isForce) {
            mClouldEnable = false;
        } else {
            mClouldEnable = enable;
        }
        if (mABTestEnable && mClouldEnable) {
            setEnable(true);
        } else {
            setEnable(false);
        }
    }

    /**
     * Reads the KE_LOG_SDK config, refreshes the filters and the multi-process flag, then
     * recomputes the switches. With isSendMsgToMailProcess=true in the main process, it first
     * broadcasts getClouldData so other processes run the same reload.
     */
    public static void setClouldData(boolean isSendMsgToMailProcess) {

        if(mContext == null || mContext.get() == null) {
            return;
        }

        //主进程通知其他进程重新获取云数据
        if(isSendMsgToMailProcess && LogCollectSDK.isMainProcess(mContext.get())) {
            Intent mBroadCastIntent = new Intent("getClouldData");
            mBroadCastIntent.setAction("getClouldData");
            mContext.get().sendBroadcast(mBroadCastIntent);
        }
        //获取线上开关
        configs = LJCloudConfigManager.Companion.getMInstance().getConfig("KE_LOG_SDK");

        //没有云配置时使用默认值
        if (TextUtils.isEmpty(configs)) {
            // With no config, the switch is on, there is no level, type or subType filtering, and
            // only the main process logs.
            KeLogSwitchStrategy = true;
            KeLogLevelStrategy = null;
            customerNoLogSubTypeStrategy = null;
            KeLogTypeStrategy = null;
            multiProcessEnable = false;
            KeLogCollectManager.getInstance().setMultiProcessEnable(multiProcessEnable);
        } else {
            try {
                //需要操作配置
                clouldDataBean = JsonTools.fromJson(configs, ClouldDataBean.class);
                // A null parse result returns before setCloudEnable, so the enable state keeps its
                // previous value.
                if(clouldDataBean == null){
                    return;
                }
                //刷新日志策略
                KeLogLevelStrategy = clouldDataBean.keLogLevel;
                customerNoLogSubTypeStrategy = clouldDataBean.customerNoLogSubType;
                KeLogSwitchStrategy =  clouldDataBean.keLogSwitch;
                KeLogTypeStrategy = clouldDataBean.keLogType;
                multiProcessEnable = clouldDataBean.multiProcessEnable;
                KeLogCollectManager.getInstance().setMultiProcessEnable(multiProcessEnable);
            } catch (Exception e) {
            }
        }

        // Also reached after a parse exception, in which case the previous strategies and switch
        // value are reused.
        setCloudEnable(KeLogSwitchStrategy,multiProcessEnable);
    }

    /**
     * 模块属性是否开启
     *
     * @param enable
     */
    public static void setEnable(boolean enable) {
        // Only writer of mEnable; it also forwards the state to LogCollectSDK.
        mEnable = enable;
        LogCollectSDK.enable(enable);
    }

    public static void setKeLogListener(KeLogListener keLogListener) {
        mkeLogListener = keLogListener;
    }

    /**
     * 打印日志
     *
     * @param keLogLeve      日志级别
     * @param keLogType      大类
     * @param subType        子类型
     * @param logDescription 动态的日志数据
     */
    public static void debug(@KeLogLevel int keLogLeve,
                             @KeLogType int keLogType,
                             String subType,
                             String logDescription,
                             Map<String, String> map) {
        // Writes logDesc into the caller's map, so the map must be non-null and mutable; the
        // caller sees the added entry, and any existing logDesc is overwritten.
        map.put("logDesc", logDescription);
        formatLog(true, keLogLeve, keLogType, subType, map, false);
    }

    /**
     * 打印量产日志
     *
     * @param keLogLeve 日志级别
     * @param keLogType 大类
     * @param subType   子类型
     * @param isForce   是否强制打印日志
     * @param msg       内容
     */
    public static void release(@KeLogLevel int keLogLeve, @KeLogType int keLogType, String subType, boolean isForce, String msg) {
        // isForce=true sends the line to the collect manager, printLogCat and the listener even in
        // a release package.
        Map<String, String> map = new HashMap<>();
        map.put("logDesc", msg);
        formatLog(false, keLogLeve, keLogType, subType, map, isForce);
    }

    /**
     * 打印量产日志
     *
     * @param keLogLeve      日志级别
     * @param keLogType      大类
     * @param subType        子类型
     * @param logDescription 动态的日志数据
     * @param map            其他
     */
    public static void release(@KeLogLevel int keLogLeve, @KeLogType int keLogType, String subType, String logDescription, Map<String, String> map) {
        // Like the map overload of debug, it mutates the caller's map, but it marks the line
        // online.
        map.put("logDesc", logDescription);
        formatLog(false, keLogLeve, keLogType, subType, map, false);
    }


    /**
     *  用于接收其他进程的广播
     */
    public static class MyBroadCastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null || intent.getAction() == null) {
                return;
            }
            if(intent.getAction().equals("getClouldData")) {
                // Passing false stops the receiving process from broadcasting again, so the reload
                // cannot loop.
                setClouldData(false);
            }
        }
    }

}
