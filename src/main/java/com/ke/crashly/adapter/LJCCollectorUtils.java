/*
 * Turns a crash record into the JSON payload saved to the log center. The collect methods fill the
 * report, runtime and base-context beans from the crash detail, the app info manager and the
 * common data helper, and each returns without change when its target bean is null. One
 * syncSaveCrashData overload builds a whole LJCrashDetailNetBean from a LJCrashDetailBean; the
 * other completes a given one. Both then save it as a one-element JSON array keyed by an MD5 of
 * the report's record tag, save system logs and flush page events. syncSaveANRData can first
 * upload a trace file and append the upload result to the stack text.
 */
package com.ke.crashly.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.ke.crashly.LJCDataType;
import com.ke.crashly.LJCLog;
import com.ke.crashly.LJCrashReport;
import com.ke.crashly.adapter.bean.LJCrashBaseContextNetBean;
import com.ke.crashly.adapter.bean.LJCrashDetailNetBean;
import com.ke.crashly.adapter.bean.LJCrashExceptionNetBean;
import com.ke.crashly.adapter.bean.LJCrashReportNetBean;
import com.ke.crashly.adapter.bean.LJCrashRuntimeInfoNetBean;
import com.ke.crashly.adapter.bean.LJCrashUserNetBean;
import com.ke.crashly.common.LJCStringUtils;
import com.ke.crashly.crash.LJCrashDetailBean;
import com.ke.httpserver.bean.LJQDigQueryParams;
import com.ke.httpserver.collector.LJQUserInfoCollector;
import com.ke.httpserver.database.LJQCommonDataHelper;
import com.ke.httpserver.database.LJQSysLogHelper;
import com.ke.httpserver.event.LJQPageEventManager;
import com.ke.httpserver.s3file.LJQS3HttpManager;
import com.ke.httpserver.upload.LJQUploadUtils;
import com.ke.httpserver.utils.LJQAppInfoManager;
import com.cydetec.common.utils.system.AppUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

public class LJCCollectorUtils {

    /**
     * Character cap on crashStack in collectCrashReportInfo: 10 * 1024 = 10240 chars. It is not
     * final, so code elsewhere can change it, and the next collect call reads the new value.
     */
    public static int MAX_SERVER_STACK_TRACE_LENGTH = 10 * 1024;


    /**
     * 收集CrashReport信息(即Report字段信息)
     */
    public static void collectCrashReportInfo(Context context, LJCrashReportNetBean report, LJCrashDetailBean crashDetail) {
        // If either argument is null, the report is left untouched and nothing else runs.
        if (report == null || crashDetail == null) {
            return;
        }

        // Device, ROM, process and package values come from the app info manager; the
        // crash-specific values further down come from the crash detail.
        LJQAppInfoManager infoManager = LJQAppInfoManager.getInstance(context);

        report.id = crashDetail.reportId;
        report.romId = infoManager.getRomId();
        report.model = infoManager.getDeviceModel();
        report.processName = infoManager.getProcessName();
        // The pid is read from the calling process at collect time rather than taken from the
        // crash detail.
        report.processId = android.os.Process.myPid();
        report.launchTime = infoManager.launchTime;
        report.osVersion = infoManager.getOsVersion();
        report.packageName = infoManager.getPackageName();
        report.appVersion = infoManager.getPkgVerName(); // 默认为versionName
        report.buildVersion = infoManager.getPkgVerCode();
        report.cpuABI = infoManager.getCpuABI();

        report.crashTime = crashDetail.createTime;
        // The fields cross over: the detail's crashType fills crashCategory, and its exceptionType
        // fills crashType.
        report.crashCategory = crashDetail.crashType;
        report.crashType = crashDetail.exceptionType;
        report.crashThread = crashDetail.threadName;
        report.crashThreadId = crashDetail.threadId;

        // The map is created before the check, so it exists even when isForeground throws and the
        // key is never added; writeToParcel reads its size.
        report.application_stats = new HashMap<>();
        try {
            boolean appForeground = AppUtil.isForeground(context);
            report.application_stats.put(LJCrashReportNetBean.APP_STATS_KEY_APPLICATION_IN_FOREGROUND, appForeground);
        } catch (Throwable e) {
            LJCLog.release_e("collectCrashReportInfo>> check isForeground. e:");
        }

        // crashStack 不得超过 MAX_SERVER_STACK_TRACE_LENGTH, 超出部分截断
        if (!TextUtils.isEmpty(crashDetail.longStackTrace)) {
            // Example: a 15000-char stack keeps its first 10240 chars followed by the over-limit
            // marker line, while a 10240-char stack is kept whole.
            report.crashStack = crashDetail.longStackTrace.length() <= MAX_SERVER_STACK_TRACE_LENGTH ? crashDetail.longStackTrace : crashDetail.longStackTrace.substring(0, MAX_SERVER_STACK_TRACE_LENGTH) + "\n[Message over limit size:" + MAX_SERVER_STACK_TRACE_LENGTH + ", has been cutted!]";
        } else {
            // A null or empty stack is copied as it is.
            report.crashStack = crashDetail.longStackTrace;
        }

        // 记录当前的页面
        report.currentActivity = LJQUserInfoCollector.getUserAdditionInfo("currentActivity");
    }


    /**
     * 收集RuntimeInfo信息(即User.RuntimeInfo字段信息)
     */
    public static void collectRuntimeInfoInfo(Context context, LJCrashRuntimeInfoNetBean runtimeInfo, LJCrashDetailBean crashDetail) {
        // Returns without change on null inputs, and the four size fields then keep their -1
        // defaults.
        if (runtimeInfo == null || crashDetail == null) {
            return;
        }
        LJQAppInfoManager infoManager = LJQAppInfoManager.getInstance(context);
        runtimeInfo.availableRAM = crashDetail.availableRAM;
        runtimeInfo.availableROM = crashDetail.availableROM;
        runtimeInfo.totalRAM = crashDetail.totalRAM;
        runtimeInfo.totalROM = crashDetail.totalROM;
        runtimeInfo.netType = crashDetail.netType;
        // Same ROM id as the report's romId.
        runtimeInfo.romDetail = infoManager.getRomId();
    }


    /**
     * 收集基础上下文信息(即User.context字段信息)
     */
    public static void collectUserBaseContextInfo(Context context, LJCrashBaseContextNetBean baseContext) {
        // Only the target is checked; the identifiers come from the common data helper singleton,
        // not from the context.
        if (baseContext == null) {
            return;
        }

        LJQCommonDataHelper commonDataHelper = LJQCommonDataHelper.getInstance();
        baseContext.idfi = commonDataHelper.getIdfi();
        baseContext.idfp = commonDataHelper.getIdfp();
        baseContext.sid = commonDataHelper.getSid();
        baseContext.udid = commonDataHelper.getUdid();
        baseContext.ssid = commonDataHelper.getSsid();
    }

    /**
     * 同步的 异常日志 保存至 日志中心
     *
     * @param netBean   包含完整的 crash 日志内容
     * @param traceFile 需要上传的 trace 文件路径
     */
    public static void syncSaveANRData(@LJCDataType String crashCategory, Context context, LJCrashDetailNetBean netBean, String stackTrace, String traceFile, boolean upLoadFile) {
        // When upLoadFile is set, the trace file must exist. Without it nothing is uploaded and the
        // crash is not saved.
        if (upLoadFile && (TextUtils.isEmpty(traceFile) || !new File(traceFile).exists())) {
            LJCLog.release_e("syncSaveANRData>> log file is not exist!");
            return;
        }
        // A report is required because both the trace link and the record tag are built from it.
        if (netBean == null || netBean.report == null) {
            LJCLog.release_e("syncSaveANRData>> input params invalid !");
            return;
        }

        try {
            // Called only to check that the upload singleton can be obtained; if it throws,
            // nothing is uploaded or saved.
            LJQUploadUtils.getInstance();
        } catch (Throwable e) {
            LJCLog.release_e("syncSaveANRData>> e:" + e.toString());
            return;
        }


        try {
            if (upLoadFile) {
                // The file is uploaded under the name hsANRLog<currentTimeMillis>.txt with a
                // plain-text UTF-8 media type.
                String uploadResult = LJQS3HttpManager.getInstance(LJQUploadUtils.getAppContext()).syncUploadFile("anrLog", MediaType.parse("text/plain;charset=UTF-8"),
                        "hsANRLog" + System.currentTimeMillis() + ".txt", traceFile);
                if (!TextUtils.isEmpty(uploadResult)) {
                    // The returned location is appended to crashStack. This also changes the
                    // record tag and so its MD5 key. An empty result leaves the stack as it was.
                    netBean.report.crashStack = netBean.report.crashStack + "\ntraceFile saved at :" + uploadResult;
                }
            }
            syncSaveCrashData(context, netBean);
        } catch (Throwable e) {
            // Any failure during upload or save is logged as a warning and is not rethrown.
            LJCLog.w("syncSaveANRData>> error %s", e.toString());
        }
    }

    /**
     * 同步立即保存至 日志中心
     */
    public static void syncSaveCrashData(Context context, LJCrashDetailBean netBean) {
        // Every child bean is created first because the collect methods return early on a null
        // target.
        LJCrashDetailNetBean data = new LJCrashDetailNetBean();
        data.report = new LJCrashReportNetBean();
        data.user = new LJCrashUserNetBean();
        data.user.runtimeInfo = new LJCrashRuntimeInfoNetBean();
        data.user.context = new LJCrashBaseContextNetBean();
        data.user.exception = new LJCrashExceptionNetBean();
        data.user.event_tracking_context = LJQDigQueryParams.newInstance(context);

        Map<String, String> user_addition = LJCrashReport.getUserAdditionMaps();
        // The map from LJCrashReport is set as is, not merged with anything.
        data.user.setUser_addition(user_addition);

        collectCrashReportInfo(context, data.report, netBean);
        collectRuntimeInfoInfo(context, data.user.runtimeInfo, netBean);
        collectUserBaseContextInfo(context, data.user.context);

        // Must run after collectCrashReportInfo, which fills the report's category and type.
        data.user.exception.category = data.report.crashCategory;
        data.user.exception.type = data.report.crashType;

        // Serialized with Gson, reparsed into a JsonObject and wrapped in a one-element array; the
        // saved payload is that array's text.
        String contentStr = new Gson().toJson(data);
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(new JsonParser().parse(contentStr).getAsJsonObject());
        String tag = data.report.getRecordTag();
        // The MD5 of getRecordTag keys the saved record, so crashes with equal device, app, type
        // and stack fields share one tag.
        tag = LJCStringUtils.toMD5(tag);
        LJCLog.i("recordTag:" + tag);
        LJQUploadUtils.getInstance().syncSaveLJQData("crash", jsonArray.toString(), tag);

        // Saves system logs using the crash detail's logcat file path.
        LJQSysLogHelper.syncSaveSysLog2S3(netBean.logcatFilePath);

        //Crash数据产生后,立即将其他LJQData数据保存至日志中心
        LJQPageEventManager.getInstance(context).appPreExit(false);
    }


    /**
     * 同步立即保存至 日志中心
     */
    public static void syncSaveCrashData(Context context, LJCrashDetailNetBean netBean) {

        // If the bean or its report is null, the call is logged and nothing is saved.
        if (netBean == null || netBean.report == null) {
            LJCLog.release_e("syncSaveCrashData>> input params invalid !");
            return;
        }

        // 补齐 user 中缺失的信息
        if (netBean.user != null) {
            // Current global addition values are merged in with putAll, so for a shared key they
            // replace the value the bean already held.
            Map<String, String> user_addition = LJCrashReport.getUserAdditionMaps();
            if (user_addition != null && !user_addition.isEmpty()) {
                if (netBean.user.getUser_addition() != null) {
                    netBean.user.getUser_addition().putAll(user_addition);
                } else {
                    netBean.user.setUser_addition(user_addition);
                }
            }
            // Context and tracking params are filled only when missing, and existing ones are
            // kept.
            if (netBean.user.context == null) {
                netBean.user.context = new LJCrashBaseContextNetBean();
                collectUserBaseContextInfo(context, netBean.user.context);
            }
            if (netBean.user.event_tracking_context == null) {
                netBean.user.event_tracking_context = LJQDigQueryParams.newInstance(context);
            }
            // Exception category and type are always overwritten from the report.
            netBean.user.exception.category = netBean.report.crashCategory;
            netBean.user.exception.type = netBean.report.crashType;
        }

        // Same serialization and MD5 tagging as the other overload.
        String contentStr = new Gson().toJson(netBean);
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(new JsonParser().parse(contentStr).getAsJsonObject());

        String tag = netBean.report.getRecordTag();
        tag = LJCStringUtils.toMD5(tag);
        LJCLog.i("recordTag:" + tag);
        LJQUploadUtils.getInstance().syncSaveLJQData("crash", jsonArray.toString(), tag);

        // Unlike the other overload, no logcat path is passed here.
        LJQSysLogHelper.syncSaveSysLog();

        //Crash数据产生后,立即将其他LJQData数据保存至日志中心
        LJQPageEventManager.getInstance(context).appPreExit(false);
    }

}
