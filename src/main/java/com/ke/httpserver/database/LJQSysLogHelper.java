/*
 * Turns captured system log output into SYSTEM_LOG records and hands them to the upload utilities
 * for storage. The asynchronous entry runs the synchronous save on the shared thread pool and,
 * unless the save reports a negative value, asks for an immediate upload of that type. A record is
 * one JSON array of LJQSysLogNetBean objects, one per log line or a single one holding a file
 * address, saved together with the sid. Both save methods return -1 when there is nothing to save
 * or the sid cannot be read.
 */
package com.ke.httpserver.database;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ke.httpserver.LJQTools;
import com.ke.httpserver.bean.LJQSysLogNetBean;
import com.ke.httpserver.collector.LJQLogCatCollector;
import com.ke.httpserver.s3file.LJQS3HttpManager;
import com.ke.httpserver.upload.LJQUploadUtils;
import com.cydetec.common.utils.threadpool.LJThreadPool;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;

/**
 * 应用进程系统日志数据转化帮助类
 */

public class LJQSysLogHelper {
    /**
     * 打开子线程保存并上传系统日志数据
     */
    public static void asyncSaveAndUploadSysLog() {
        LJThreadPool.post(new Runnable() {
            @Override
            public void run() {
                long ret = syncSaveSysLog();
                // Any negative result, including the -1 returned for an empty log or an unreadable
                // sid, skips the upload.
                if (ret >= 0) {  // 系统日志数据，主动触发上传一次
                    LJQUploadUtils.getInstance().uploadLJQDataByType(LJQInfoType.SYSTEM_LOG);
                }
            }
        });
    }

    /**
     * 同步保存系统日志数据
     *
     * @return 返回数据库新增 id
     */
    public static long syncSaveSysLog() {
        List<String> collectedDatas = LJQLogCatCollector.collectLogCat(-1);//获取所有打印日志
        // A null or empty result stops here with -1, so no empty record is ever stored.
        if (collectedDatas == null || collectedDatas.isEmpty()) {
            LJQTools.w("syncSaveSysLog current log is null !");
            return -1;
        }
        Gson gson = new Gson();
        JsonArray dataArray = new JsonArray();
        // Each bean gets its list index, so line order is kept; a line that fails to serialize or
        // parse is logged and skipped, leaving the array shorter than the input.
        for (int i = 0; i < collectedDatas.size(); i++) {
            LJQSysLogNetBean bean = new LJQSysLogNetBean(i, collectedDatas.get(i));
            String info = "";
            try {
                info = gson.toJson(bean);
                // The bean is serialized and parsed back so the array holds JsonObject elements
                // rather than strings.
                JsonObject infoJson = new JsonParser().parse(info).getAsJsonObject();
                dataArray.add(infoJson);
            } catch (Throwable e) {
                LJQTools.w("syncSaveSysLog e:" + e.toString());
            }
        }
        String sid = "";
        // Failing to read the sid aborts with -1 even though the array is already built, so no
        // record is saved without one.
        try {
            sid = LJQCommonDataHelper.getInstance().getSid();
        } catch (Throwable e) {
            LJQTools.w("syncSaveSysLog e:" + e.toString());
            return -1;
        }
        // The whole array is saved as one string, so three collected lines become a single saved
        // record holding a three-element array.
        return LJQUploadUtils.getInstance().syncSaveLJQData(LJQInfoType.SYSTEM_LOG, dataArray.toString(), sid);
    }

    //------------------------------------------ 以AWS S3存储log file -------------------------------------

    /**
     * 将外部透传的网络文件(S3 文件地址) 或者，日志文件地址 保存上传使用
     * 注意：文件格式为txt
     *
     * @param url 文件地址
     * @return 返回保存
     */
    public static long syncSaveSysLog2S3(String url) {
        String sid = "";
        try {
            sid = LJQCommonDataHelper.getInstance().getSid();
        } catch (Throwable e) {
            LJQTools.w("syncSaveSysLog2S3 e:" + e.toString());
            return -1;
        }
        // s3Url starts as the given value, so an address beginning with http is stored unchanged
        // with no upload.
        String s3Url = url;
        if (!TextUtils.isEmpty(url)) {
            // Any other non-empty value is treated as a local path: an existing file is uploaded
            // as text and the returned address is used, while a missing file sets s3Url to null so
            // nothing is saved.
            if (!url.startsWith("http")) {
                File file = new File(url);
                if (file.exists()) {
                    // 上传日志文件
                    s3Url = LJQS3HttpManager.getInstance(LJQUploadUtils.getAppContext()).syncUploadFile("logCatLog", MediaType.parse("text/plain;charset=UTF-8"), "hsLog" + System.currentTimeMillis() + ".txt", url);
                } else {
                    s3Url = null;
                }
            }
        } else {
            // With no url given, the current log text is collected and uploaded as content
            // instead; empty text returns -1 before any upload.
            String logCat = LJQLogCatCollector.collectLogCatRStr(null, 1000);
            if (TextUtils.isEmpty(logCat)) {
                LJQTools.w("syncSaveSysLog2S3 current log is null !");
                return -1;
            }
            s3Url = LJQS3HttpManager.getInstance(LJQUploadUtils.getAppContext()).syncUploadContent("logCatLog", MediaType.parse("text/plain;charset=UTF-8"), "hsLog" + System.currentTimeMillis() + ".txt", logCat);
        }
        // Only a non-empty address is saved, as a one-element array whose bean has index 0; an
        // upload that yields null or empty falls through to -1.
        if (!TextUtils.isEmpty(s3Url)) {
            Gson gson = new Gson();
            JsonArray dataArray = new JsonArray();
            LJQSysLogNetBean bean = new LJQSysLogNetBean(0, s3Url);
            String info = "";
            try {
                info = gson.toJson(bean);
                JsonObject infoJson = new JsonParser().parse(info).getAsJsonObject();
                dataArray.add(infoJson);
            } catch (Throwable e) {
                LJQTools.w("syncSaveSysLog e:" + e.toString());
            }
            return LJQUploadUtils.getInstance().syncSaveLJQData(LJQInfoType.SYSTEM_LOG, dataArray.toString(), sid);
        }
        LJQTools.w("syncSaveSysLog save failed.");
        return -1;
    }

}
