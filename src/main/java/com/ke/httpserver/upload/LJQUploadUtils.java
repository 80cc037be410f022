package com.ke.httpserver.upload;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.ke.httpserver.LJQChannelUtil;
import com.ke.httpserver.LJQDigDependencyManager;
import com.ke.httpserver.LJQTools;
import com.ke.httpserver.bean.LJQDBBean;
import com.ke.httpserver.database.LJQCommonDataHelper;
import com.ke.httpserver.database.LJQContentProvider;
import com.ke.httpserver.database.LJQDbUtils;
import com.ke.httpserver.database.LJQInfoType;
import com.ke.httpserver.database.LJQOrderType;
import com.ke.httpserver.event.LJQBroadcastReceiver;
import com.ke.httpserver.event.LJQPageEventManager;
import com.ke.httpserver.utils.LJQAppInfoManager;
import com.cydetec.common.utils.system.AppUtil;

import java.util.List;

/**
 * Entry of the APM upload SDK: keeps the app's settings, stores records in the APM tables
 * (LJQContentProvider) and uploads them by type on the upload threads (LJQUploadManager).
 * Uploads run in the main process only.
 */
public final class LJQUploadUtils {

    private static final String RELEASE_HOST = "https://apm.example/";
    private static final String DEBUG_HOST = "http://test.apm.example/";

    private static final String[] UPLOAD_TYPES = {LJQInfoType.CRASH, LJQInfoType.BASIC, LJQInfoType.NETSTATS,
            LJQInfoType.NETSTATS_DETAIL, LJQInfoType.CUSTOM_REPORTER, LJQInfoType.CUSTOM_EVENT, LJQInfoType.SYSTEM_LOG};

    private static volatile Context sAppContext;
    private static volatile boolean sEnable;
    private static volatile boolean sDebug;
    private static volatile LJQConfigApi sConfigApi;
    private static volatile boolean sAppStartUploaded;
    private static volatile LJQUploadUtils sInstance;

    private final LJQUploadManager mUploadManager;

    private LJQUploadUtils(Context context) {
        mUploadManager = LJQUploadManager.build(context);
    }

    /**
     * @param enable  false keeps the settings but starts no collection or upload
     * @param isDebug uploads go to the test host and the SDK logs
     */
    public static synchronized void init(Application application, boolean enable, boolean isDebug, LJQConfigApi configApi) {
        if (application == null) {
            return;
        }
        sAppContext = application;
        sEnable = enable;
        sDebug = isDebug;
        sConfigApi = configApi;
        LJQTools.setOpenLog(isDebug);
        LJQPackageUtil.setPackageName(application);
        if (!enable) {
            return;
        }
        LJQCommonDataHelper.init(application);
        LJQCommonDataHelper.getInstance().initCommonData();
        LJQPageEventManager.getInstance(application).openMonitor();
        if (isMainProcess()) {
            LJQBroadcastReceiver receiver = LJQBroadcastReceiver.getInstance();
            receiver.addFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            receiver.register(application);
            LJQDbUtils.asyncClearOverMaxThresholdData();
        }
    }

    public static LJQUploadUtils getInstance() {
        if (sInstance == null) {
            synchronized (LJQUploadUtils.class) {
                if (sInstance == null) {
                    sInstance = new LJQUploadUtils(sAppContext);
                }
            }
        }
        return sInstance;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static LJQConfigApi getConfigApi() {
        return sConfigApi;
    }

    public static boolean isDebugEvn() {
        return sDebug;
    }

    public static boolean isMainProcess() {
        Context context = sAppContext;
        if (context == null) {
            return false;
        }
        String processName = AppUtil.currentProcessName(context);
        return processName != null && processName.equals(context.getPackageName());
    }

    /**
     * Stores and uploads one app-start record per process (the first page created).
     */
    public static void checkAndUploadAppStartEvent() {
        if (sAppStartUploaded || !sEnable || !isMainProcess()) {
            return;
        }
        sAppStartUploaded = true;
        getInstance().saveAndUploadBasicEvent("app_start");
    }

    /**
     * Stores and uploads the basic record of a new session (the session id just changed).
     */
    public void uploadNewSessionEvent() {
        if (!sEnable) {
            return;
        }
        saveAndUploadBasicEvent("new_session");
    }

    private void saveAndUploadBasicEvent(String event) {
        String sid = "";
        String channel = "";
        try {
            sid = LJQCommonDataHelper.getInstance().getSid();
            channel = LJQCommonDataHelper.getInstance().getChannel();
        } catch (Throwable e) {
            LJQTools.w("saveAndUploadBasicEvent e:" + e.toString());
        }
        JsonObject basic = new JsonObject();
        basic.addProperty("event", event);
        basic.addProperty("timestamp", System.currentTimeMillis());
        basic.addProperty("sid", sid);
        basic.addProperty("udid", LJQDigDependencyManager.getUdid());
        basic.addProperty("idfi", LJQDigDependencyManager.getIdfi());
        basic.addProperty("channel", channel != null && channel.length() > 0 ? channel : LJQChannelUtil.getChannel(sAppContext));
        LJQAppInfoManager appInfo = LJQAppInfoManager.getInstance(sAppContext);
        if (appInfo != null) {
            basic.addProperty("app_version", appInfo.getPkgVerName());
            basic.addProperty("build_version", appInfo.getPkgVerCode());
            basic.addProperty("os_version", appInfo.getOsVersion());
            basic.addProperty("model", appInfo.getDeviceModel());
        }
        syncSaveLJQData(LJQInfoType.BASIC, "[" + basic + "]", sid);
        uploadLJQDataByType(LJQInfoType.BASIC);
    }

    /**
     * @return the upload address of a record type in the current environment
     */
    public String fetchUrl(String type) {
        return fetchUrl(type, sDebug);
    }

    public String fetchUrl(String type, boolean isDebug) {
        return (isDebug ? DEBUG_HOST : RELEASE_HOST) + "apm/" + type;
    }

    /**
     * Stores one record; returns its row id, -1 when it was not stored.
     */
    public long syncSaveLJQData(String type, String listJson, String recordTag) {
        if (sAppContext == null || listJson == null) {
            return -1;
        }
        LJQDBBean bean = new LJQDBBean();
        bean.type = type;
        bean.timestamp = System.currentTimeMillis();
        bean.listJson = listJson;
        bean.url = fetchUrl(type);
        bean.isUpload = 0;
        bean.recordTag = recordTag;
        try {
            bean.sid = LJQCommonDataHelper.getInstance().getSid();
        } catch (Throwable e) {
            bean.sid = "";
        }
        return LJQDbUtils.insertLJQInfo(bean);
    }

    /**
     * Uploads every record type.
     */
    public void uploadLJQData() {
        for (String type : UPLOAD_TYPES) {
            uploadLJQDataByType(type, false);
        }
    }

    public void uploadLJQDataByType(String type) {
        uploadLJQDataByType(type, false);
    }

    /**
     * @param sync true waits until the upload finished (used while the app is crashing)
     */
    public void uploadLJQDataByType(String type, boolean sync) {
        if (!sEnable || !isMainProcess()) {
            return;
        }
        mUploadManager.processEvent(type, sync);
    }

    /**
     * Sets is_upload of the given records (1 uploaded, -1 failed).
     */
    public int updateUploadFlagById(String type, long[] ids, int flag) {
        if (ids == null || ids.length == 0) {
            return 0;
        }
        StringBuilder selection = new StringBuilder("_id IN (");
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            selection.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        selection.append(")");
        ContentValues values = new ContentValues();
        values.put("is_upload", flag);
        return LJQDbUtils.updateLJQInfo(LJQContentProvider.getUriByType(type), selection.toString(), args, values);
    }

    /**
     * Sets record_tag of the newest maxCount records of a session (record_tag "1" marks a
     * finished session whose records may be uploaded).
     */
    public int updateRecordFlagBySid(String type, String sid, int maxCount, String flag) {
        if (sid == null || sid.length() == 0) {
            return 0;
        }
        String table = LJQInfoType.NETSTATS_DETAIL.equals(type) ? "netstats_detail_data" : "netstats_data";
        String selection = "_id IN (SELECT _id FROM " + table + " WHERE type = ? AND sid = ? ORDER BY _id DESC LIMIT "
                + maxCount + ")";
        ContentValues values = new ContentValues();
        values.put("record_tag", flag);
        return LJQDbUtils.updateLJQInfo(LJQContentProvider.getUriByType(type), selection, new String[]{type, sid}, values);
    }

    /**
     * @return the newest limitNum records of the session not yet uploaded to S3
     */
    public List<LJQDBBean> queryNotUploadedS3Data(String type, String sid, int limitNum) {
        return LJQDbUtils.queryNotUploadedS3Data(type, sid, LJQOrderType.DESC, limitNum);
    }

    /**
     * @return the records of the window (epoch ms) not yet uploaded to S3, oldest first
     */
    public List<LJQDBBean> querySalvageNetLog(String type, long startTime, long endTime) {
        return LJQDbUtils.querySalvageDBNetLog(type, LJQOrderType.ASC, startTime, endTime);
    }
}
