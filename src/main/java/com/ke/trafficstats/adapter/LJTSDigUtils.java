package com.ke.trafficstats.adapter;

import android.content.ContentValues;

import com.ke.httpserver.bean.LJQDBBean;
import com.ke.httpserver.database.LJQCommonDataHelper;
import com.ke.httpserver.database.LJQContentProvider;
import com.ke.httpserver.database.LJQDbUtils;
import com.ke.httpserver.database.LJQInfoType;
import com.ke.httpserver.s3file.LJQS3HttpManager;
import com.ke.httpserver.upload.LJQUploadUtils;
import com.ke.trafficstats.bean.LJTSBean;
import com.ke.trafficstats.util.LJTSLog;
import com.cydetec.common.utils.threadpool.LJThreadPool;

import java.util.List;

import okhttp3.MediaType;

/**
 * Bridges the traffic recorder to the APM store: recorded batches become netstats records
 * (record_tag "0" while the session runs, "1" when they may be uploaded), detail records go to
 * S3 and carry the file's address afterwards.
 */
public final class LJTSDigUtils {

    private static final String[] IGNORED_CONTENT_TYPES = {"image/", "video/", "audio/", "application/octet-stream",
            "application/zip", "multipart/"};

    private LJTSDigUtils() {
    }

    /**
     * @return true when a body of this content type is binary and is not read
     */
    public static boolean ignoreContentType(String contentType) {
        String lower = contentType.toLowerCase();
        for (String type : IGNORED_CONTENT_TYPES) {
            if (lower.startsWith(type)) {
                return true;
            }
        }
        return false;
    }

    private static String currentSid() {
        try {
            return LJQCommonDataHelper.getInstance().getSid();
        } catch (Throwable e) {
            return "";
        }
    }

    private static void save(List<LJTSBean> beans, String recordTag) {
        if (beans == null || beans.isEmpty()) {
            return;
        }
        LJQUploadUtils uploadUtils = LJQUploadUtils.getInstance();
        for (LJTSBean bean : beans) {
            LJQDBBean dbBean = new LJQDBBean();
            dbBean.type = LJQInfoType.NETSTATS;
            dbBean.timestamp = System.currentTimeMillis();
            dbBean.listJson = "[" + bean + "]";
            dbBean.url = uploadUtils.fetchUrl(LJQInfoType.NETSTATS);
            dbBean.recordTag = recordTag;
            dbBean.sid = currentSid();
            LJQDbUtils.insertLJQInfo(dbBean);
        }
    }

    /**
     * Stores the batches of the running session; they are uploaded once the session ends.
     */
    public static void syncSaveData(List<LJTSBean> beans) {
        save(beans, "0");
    }

    /**
     * Stores the batches ready for upload and uploads the netstats records.
     */
    public static void uploadData(List<LJTSBean> beans) {
        save(beans, "1");
        LJQUploadUtils.getInstance().uploadLJQDataByType(LJQInfoType.NETSTATS);
    }

    /**
     * Uploads the netstats and netstats_detail records left from earlier sessions.
     */
    public static void asyncReUploadFeedbackData() {
        LJThreadPool.post(new Runnable() {
            @Override
            public void run() {
                LJQUploadUtils.getInstance().uploadLJQDataByType(LJQInfoType.NETSTATS);
                LJQUploadUtils.getInstance().uploadLJQDataByType(LJQInfoType.NETSTATS_DETAIL);
            }
        });
    }

    /**
     * Writes the records' JSON, one per line, to one S3 file.
     *
     * @return the file's address, null when the upload failed
     */
    public static String syncUploadS3Data(List<LJQDBBean> beans) {
        if (beans == null || beans.isEmpty()) {
            return null;
        }
        StringBuilder content = new StringBuilder();
        for (LJQDBBean bean : beans) {
            content.append(bean.listJson).append('\n');
        }
        return LJQS3HttpManager.getInstance(LJQUploadUtils.getAppContext()).syncUploadContent("netstatsDetail",
                MediaType.parse("text/plain;charset=UTF-8"), "hsNetstats" + System.currentTimeMillis() + ".txt",
                content.toString());
    }

    public static void syncUpdateWhenS3UploadSuccess(List<LJQDBBean> beans, String s3Path) {
        ContentValues values = new ContentValues();
        values.put("s3filepath", s3Path);
        values.put("record_tag", "1");
        update(beans, values);
    }

    public static void syncUpdateWhenS3UploadFailure(List<LJQDBBean> beans) {
        ContentValues values = new ContentValues();
        values.put("is_upload", -1);
        update(beans, values);
    }

    private static void update(List<LJQDBBean> beans, ContentValues values) {
        if (beans == null || beans.isEmpty()) {
            return;
        }
        StringBuilder selection = new StringBuilder("_id IN (");
        String[] args = new String[beans.size()];
        for (int i = 0; i < beans.size(); i++) {
            selection.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(beans.get(i).id);
        }
        selection.append(")");
        int count = LJQDbUtils.updateLJQInfo(LJQContentProvider.getUriByType(LJQInfoType.NETSTATS_DETAIL),
                selection.toString(), args, values);
        LJTSLog.i("update netstats_detail rows:%d", count);
    }
}
