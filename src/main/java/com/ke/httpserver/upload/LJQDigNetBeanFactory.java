/*
 * Turns batches of stored records (LJQDBBean) into upload beans ready to post, with one builder
 * per record kind and two dispatchers that pick a builder by type string. Each builder copies the
 * record ids into ids in list order, so the caller can later delete or flag exactly those rows. It
 * then merges the payload: a single record passes its listJson through untouched, while several
 * are parsed and concatenated by convertDBBeansToJsonArray. Finally it asks LJQUploadUtils for the
 * endpoint, tags the bean with platform, framework name and the session id from
 * LJQCommonDataHelper, and logs it when logging is on. The builders return null when the list is
 * null or LJQTools.isEmpty reports it empty.
 */
package com.ke.httpserver.upload;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ke.httpserver.LJQSysUtil;
import com.ke.httpserver.LJQTools;
import com.ke.httpserver.bean.LJQDBBean;
import com.ke.httpserver.bean.LJQDigNetBean;
import com.ke.httpserver.bean.LJQSysLogContext;
import com.ke.httpserver.bean.LJQSysLogDigNetBean;
import com.ke.httpserver.bean.LJQTrafficStatsDigNetBean;
import com.ke.httpserver.database.LJQCommonDataHelper;
import com.ke.httpserver.database.LJQInfoType;
import com.ke.httpserver.utils.LJQAppInfoManager;
import com.cydetec.common.utils.system.TelephonyUtil;

import java.util.ArrayList;
import java.util.List;

public class LJQDigNetBeanFactory {

    /**
     * 将数据库内容转换为json数组
     */
    public static String convertDBBeansToJsonArray(List<LJQDBBean> list) {
        if (LJQTools.isEmpty(list)) {
            // Returns the empty string rather than "[]" when there is nothing to merge.
            return "";
        }

        JsonArray jsonArray = new JsonArray();

        for (LJQDBBean infoBean : list) {

            // A record that fails to parse or is not an array is logged and skipped, and the rest
            // are still merged, so one bad row does not drop the whole batch.
            try {
                JsonElement jsonElement = new JsonParser().parse(infoBean.listJson);
                jsonArray.addAll(jsonElement.getAsJsonArray());
            } catch (Throwable e) {
                LJQTools.w("convertDBBeansToJsonArray e:" + e.toString());
            }
        }

        return jsonArray.toString();
    }

    /**
     * Builds one custom_event upload; the type is fixed rather than read from the records, and the
     * URL is looked up without the debug flag that the reporter builders pass.
     */
    public static LJQDigNetBean inflateBasicDataForCustomEvent(List<LJQDBBean> list) {
        if (list == null || LJQTools.isEmpty(list)) {
            return null;
        }

        LJQDigNetBean infoBean = new LJQDigNetBean();

        int secondCreateIndex = 0;
        // ids has one slot per record and is filled in list order; after the upload the caller
        // uses it to delete or flag these rows.
        infoBean.ids = new long[list.size()];
        for (LJQDBBean bean : list) {
            infoBean.ids[secondCreateIndex] = bean.id;
            secondCreateIndex++;
        }

        infoBean.type = "custom_event";

        // A single record's listJson is sent as stored, without parsing, so it need not be an
        // array; two or more records are merged into one array.
        if (list.size() == 1) {
            infoBean.listJson = list.get(0).listJson;
        } else {
            infoBean.listJson = convertDBBeansToJsonArray(list);
        }

        infoBean.url = LJQUploadUtils.getInstance().fetchUrl("custom_event");
        infoBean.cydetec_base_framework = "LJBaseCustomReporter2";
        infoBean.platform = "android";
        infoBean.sid = LJQCommonDataHelper.getInstance().getSid();

        if (LJQTools.isOpenLog()) {
            LJQTools.i("inflate BasicData For CustomerEvent>>" + infoBean.toString());
        }

        return infoBean;
    }

    /**
     * Builds a custom_reporter upload, resolving the URL with LJQUploadUtils.isDebugEvn() and
     * recording the matching env: test when that flag is true and release otherwise.
     */
    public static LJQDigNetBean inflateBasicDataForCustomReporter(List<LJQDBBean> list) {
        if (list == null || LJQTools.isEmpty(list)) {
            return null;
        }

        LJQDigNetBean infoBean = new LJQDigNetBean();

        int secondCreateIndex = 0;
        infoBean.ids = new long[list.size()];
        for (LJQDBBean bean : list) {
            infoBean.ids[secondCreateIndex] = bean.id;
            secondCreateIndex++;
        }

        infoBean.type = "custom_reporter";

        if (list.size() == 1) {
            infoBean.listJson = list.get(0).listJson;
        } else {
            infoBean.listJson = convertDBBeansToJsonArray(list);
        }

        infoBean.url = LJQUploadUtils.getInstance().fetchUrl("custom_reporter",
                LJQUploadUtils.isDebugEvn());
        infoBean.cydetec_base_framework = "LJBaseCustomReporter2";
        infoBean.platform = "android";
        infoBean.sid = LJQCommonDataHelper.getInstance().getSid();
        infoBean.env = LJQUploadUtils.isDebugEvn() ? "test" : "release";

        if (LJQTools.isOpenLog()) {
            LJQTools.i("inflateBasicDataForNoneFatalError>>" + infoBean.toString());
        }

        return infoBean;
    }

    /**
     * Builds a flutter_error_reporter upload; like the reporter builder it passes the debug flag
     * when choosing the URL, but it sets no env field.
     */
    public static LJQDigNetBean inflateBasicDataForFlutterErrorReporter(List<LJQDBBean> list) {
        if (list == null || LJQTools.isEmpty(list)) {
            return null;
        }

        LJQDigNetBean infoBean = new LJQDigNetBean();

        int secondCreateIndex = 0;
        infoBean.ids = new long[list.size()];
        for (LJQDBBean bean : list) {
            infoBean.ids[secondCreateIndex] = bean.id;
            secondCreateIndex++;
        }

        infoBean.type = "flutter_error_reporter";

        if (list.size() == 1) {
            infoBean.listJson = list.get(0).listJson;
        } else {
            infoBean.listJson = convertDBBeansToJsonArray(list);
        }

        infoBean.url = LJQUploadUtils.getInstance().fetchUrl("flutter_error_reporter",
                LJQUploadUtils.isDebugEvn());
        infoBean.cydetec_base_framework = "LJBaseFlutterError";
        infoBean.platform = "android";
        infoBean.sid = LJQCommonDataHelper.getInstance().getSid();

        if (LJQTools.isOpenLog()) {
            LJQTools.i("inflateBasicDataForFlutterError>>" + infoBean.toString());
        }

        return infoBean;
    }

    /**
     * Builds the network statistics upload, which also carries device, app and carrier details
     * read at the moment the bean is built.
     */
    public static LJQTrafficStatsDigNetBean inflateBasicDataForNetStats(List<LJQDBBean> list) {
        if (list == null || LJQTools.isEmpty(list)) {
            return null;
        }

        LJQTrafficStatsDigNetBean infoBean = new LJQTrafficStatsDigNetBean();

        int secondCreateIndex = 0;
        infoBean.ids = new long[list.size()];
        for (LJQDBBean bean : list) {
            infoBean.ids[secondCreateIndex] = bean.id;
            secondCreateIndex++;
        }

        // The type comes from the first record, so this one builder serves both netstats and
        // netstats_detail; the whole batch is sent under that type, which also selects the URL.
        infoBean.type = list.get(0).type;

        if (list.size() == 1) {
            infoBean.listJson = list.get(0).listJson;
        } else {
            infoBean.listJson = convertDBBeansToJsonArray(list);
        }

        infoBean.url = LJQUploadUtils.getInstance().fetchUrl(infoBean.type);
        infoBean.cydetec_base_framework = "LJBaseProberNetwork";
        infoBean.platform = "android";
        infoBean.sid = LJQCommonDataHelper.getInstance().getSid();
        infoBean.udid = LJQCommonDataHelper.getInstance().getUdid();
        infoBean.osVersion = LJQSysUtil.getOSVersion();
        infoBean.model = LJQSysUtil.getModel();
        // Package name, carrier code, carrier name and app name are all read through the context
        // held by LJQUploadUtils.
        infoBean.packageName = LJQSysUtil.getPackageName(LJQUploadUtils.getAppContext());
        infoBean.appVersion = LJQSysUtil.getReleaseVersion();
        infoBean.buildVersion = LJQSysUtil.getBuildVersion();
        infoBean.carrierCode = TelephonyUtil.getOperatorCode(LJQUploadUtils.getAppContext());
        infoBean.carrierName = TelephonyUtil.getOperatorName(LJQUploadUtils.getAppContext());
        infoBean.appName = LJQAppInfoManager.getInstance(LJQUploadUtils.getAppContext()).getAppName();

        if (LJQTools.isOpenLog()) {
            LJQTools.i("inflateBasicDataForNetStats>>" + infoBean.toString());
        }

        return infoBean;
    }

    /**
     * Builds a system_log upload whose nested log_context carries the device id, the package name
     * and a session tag.
     */
    public static LJQSysLogDigNetBean inflateBasicDataForSysLog(List<LJQDBBean> list) {
        if (list == null || LJQTools.isEmpty(list)) {
            return null;
        }

        LJQSysLogDigNetBean infoBean = new LJQSysLogDigNetBean();

        int secondCreateIndex = 0;
        infoBean.ids = new long[list.size()];
        for (LJQDBBean bean : list) {
            infoBean.ids[secondCreateIndex] = bean.id;
            secondCreateIndex++;
        }

        // As with netstats, the first record's type names the whole batch and picks the URL.
        infoBean.type = list.get(0).type;

        if (list.size() == 1) {
            infoBean.listJson = list.get(0).listJson;
        } else {
            infoBean.listJson = convertDBBeansToJsonArray(list);
        }

        infoBean.url = LJQUploadUtils.getInstance().fetchUrl(infoBean.type);
        infoBean.cydetec_base_framework = "LJBaseLogger";
        infoBean.platform = "android";
        infoBean.sid = LJQCommonDataHelper.getInstance().getSid();
        infoBean.log_context = new LJQSysLogContext();
        infoBean.log_context.udid = LJQCommonDataHelper.getInstance().getUdid();
        infoBean.log_context.identifier = LJQSysUtil.getPackageName(LJQUploadUtils.getAppContext());
        // The nested sid is the first record's recordTag, not the helper's session id used for the
        // outer sid, so every record in the batch is reported under that first record's tag.
        infoBean.log_context.sid = list.get(0).recordTag;

        if (LJQTools.isOpenLog()) {
            LJQTools.i("inflateBasicDataForSysLog>>" + infoBean.toString());
        }

        return infoBean;
    }

    /**
     * Wraps one record in a one-element list and dispatches on the record's own type, which lets
     * callers upload rows one at a time; a null or unrecognised type yields null.
     */
    public static LJQDigNetBean inflateToDigNetBean(LJQDBBean localInfoBean) {
        if (localInfoBean == null) {
            return null;
        }

        List<LJQDBBean> shortList = new ArrayList<>();
        shortList.add(localInfoBean);
        if (TextUtils.equals(localInfoBean.type, "basic")) {
            return inflateToDigNetBeanForBasicData(shortList);
        } else if (TextUtils.equals(localInfoBean.type, "crash")) {
            return inflateToDigNetBeanForCrash(shortList);
        } else if (TextUtils.equals(localInfoBean.type, "netstats") || TextUtils.equals(localInfoBean.type,
                "netstats_detail")) {
            return inflateBasicDataForNetStats(shortList);
        } else if (TextUtils.equals(localInfoBean.type, "custom_reporter")) {
            return inflateBasicDataForCustomReporter(shortList);
        } else if (TextUtils.equals(localInfoBean.type, "flutter_error_reporter")) {
            return inflateBasicDataForFlutterErrorReporter(shortList);
        } else if (TextUtils.equals(localInfoBean.type, "custom_event")) {
            return inflateBasicDataForCustomEvent(shortList);
        } else if (TextUtils.equals(localInfoBean.type, "system_log")) {
            return inflateBasicDataForSysLog(shortList);
        }

        return null;
    }

    /**
     * Builds a basic upload; the type is fixed to basic and also selects the URL.
     */
    public static LJQDigNetBean inflateToDigNetBeanForBasicData(List<LJQDBBean> list) {
        if (list == null || LJQTools.isEmpty(list)) {
            return null;
        }

        LJQDigNetBean infoBean = new LJQDigNetBean();

        int secondCreateIndex = 0;
        infoBean.ids = new long[list.size()];
        for (LJQDBBean bean : list) {
            infoBean.ids[secondCreateIndex] = bean.id;
            secondCreateIndex++;
        }

        infoBean.type = "basic";

        if (list.size() == 1) {
            infoBean.listJson = list.get(0).listJson;
        } else {
            infoBean.listJson = convertDBBeansToJsonArray(list);
        }

        infoBean.url = LJQUploadUtils.getInstance().fetchUrl(infoBean.type);
        infoBean.cydetec_base_framework = "LJBaseContext";
        infoBean.platform = "android";
        infoBean.sid = LJQCommonDataHelper.getInstance().getSid();

        if (LJQTools.isOpenLog()) {
            LJQTools.i("inflateToDigNetBeanForBasicData>>" + infoBean.toString());
        }

        return infoBean;
    }

    /**
     * Builds a crash upload; the type is copied from the first record rather than fixed, and that
     * type both selects the URL and lets LJQSyncApiClient recognise crash rows so it flags them
     * instead of deleting them.
     */
    public static LJQDigNetBean inflateToDigNetBeanForCrash(List<LJQDBBean> list) {
        if (list == null || LJQTools.isEmpty(list)) {
            return null;
        }

        LJQDigNetBean infoBean = new LJQDigNetBean();

        int secondCreateIndex = 0;
        infoBean.ids = new long[list.size()];
        for (LJQDBBean bean : list) {
            infoBean.ids[secondCreateIndex] = bean.id;
            secondCreateIndex++;
        }


        infoBean.type = list.get(0).type;

        if (list.size() == 1) {
            infoBean.listJson = list.get(0).listJson;
        } else {
            infoBean.listJson = convertDBBeansToJsonArray(list);
        }

        infoBean.url = LJQUploadUtils.getInstance().fetchUrl(infoBean.type);
        infoBean.cydetec_base_framework = "LJBaseCrashReporter";
        infoBean.platform = "android";
        infoBean.sid = LJQCommonDataHelper.getInstance().getSid();

        if (LJQTools.isOpenLog()) {
            LJQTools.i("inflateToDigNetBeanForCrash>>" + infoBean.toString());
        }

        return infoBean;
    }

    /**
     * Dispatches a whole batch by the given type and accepts the same type strings as the
     * single-record overload; any other value returns null. For netstats, netstats_detail, crash
     * and system_log, the resulting bean's type comes from the first record, not from this
     * parameter.
     */
    public static LJQDigNetBean inflateToDigNetBean(@LJQInfoType String type, List<LJQDBBean> list) {
        if (list == null || LJQTools.isEmpty(list)) {
            return null;
        }

        if (TextUtils.equals(type, "basic")) {
            return inflateToDigNetBeanForBasicData(list);
        } else if (TextUtils.equals(type, "crash")) {
            return inflateToDigNetBeanForCrash(list);
        } else if (TextUtils.equals(type, "netstats") || TextUtils.equals(type,
                "netstats_detail")) {
            return inflateBasicDataForNetStats(list);
        } else if (TextUtils.equals(type, "custom_reporter")) {
            return inflateBasicDataForCustomReporter(list);
        } else if (TextUtils.equals(type, "flutter_error_reporter")) {
            return inflateBasicDataForFlutterErrorReporter(list);
        } else if (TextUtils.equals(type, "custom_event")) {
            return inflateBasicDataForCustomEvent(list);
        } else if (TextUtils.equals(type, "system_log")) {
            return inflateBasicDataForSysLog(list);
        }

        return null;
    }
}
