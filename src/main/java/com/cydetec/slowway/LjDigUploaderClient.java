/*
 * Upload client with two entry points. uploadData schedules one raw JSON payload on the upload
 * manager at once. cacheThenUploadData hands the payload to LjDigCacheManager, which later calls
 * back onReadyProcessCache with the buffered elements. Both paths end in postData(JsonArray),
 * which packs the elements with context and config and posts them to the configured server URL.
 * The constructor builds both managers and sets the global LjDigLog flag, so it must run before
 * either entry point is used.
 */
package com.cydetec.slowway;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.cydetec.slowway.cache.LjDigCacheCallBack;
import com.cydetec.slowway.cache.LjDigCacheManager;
import com.cydetec.slowway.data.LjDigBeanFactory;
import com.cydetec.slowway.http.LjDigUploadManager;

import java.util.List;

public class LjDigUploaderClient implements LjDigCacheCallBack {

    private static final String TAG = "LjDigUploaderClient";
    private Context mContext;
    private LjDigUploaderConfig mConfig;

    private LjDigCacheManager mDigCacheManager;
    private LjDigUploadManager mDigUploadManager;

    public LjDigUploaderClient(@NonNull Context context, @NonNull LjDigUploaderConfig config) {
        mContext = context;
        mConfig = config;
        if (mConfig != null) {
            // Sets the process-wide log flag, so a later client with different config changes
            // logging for this one too.
            LjDigLog.printEnable(mConfig.isPrintLog());
        }
        mDigUploadManager = LjDigUploadManager.build();
        // Zeros are used only when config is null; LjDigCacheManager clamps the values, e.g. a
        // count of 500 becomes 100 and -1 becomes 20.
        int cacheMaxCount = 0;
        int cacheExpireTime = 0;
        if (mConfig != null) {
            cacheMaxCount = mConfig.getCacheMaxCount();
            cacheExpireTime = mConfig.getCacheExpireTime();
        }
        mDigCacheManager = new LjDigCacheManager(cacheMaxCount, cacheExpireTime, this);
    }

    /**
     * 立即发送数据
     */
    private void postData(String data) {
        // Runs inside the upload manager's runnable. The text is parsed only here and must be a
        // JSON array, as getAsJsonArray requires.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        if (mConfig == null || TextUtils.isEmpty(mConfig.getServerUrl())) {
            return;
        }
        final JsonParser parser = new JsonParser();
        final JsonElement element = parser.parse(data);
        postData(element.getAsJsonArray());
    }

    /**
     * 先缓存后发送。指定时间内或达到指定条数进行一次发送
     *
     * @param data 要打点的数据
     */
    public void cacheThenUploadData(String data) {
        if (TextUtils.isEmpty(data)) {
            LjDigLog.e(TAG, "cacheThenUploadData input data is null !");
            return;
        }

        if (mConfig == null) {
            LjDigLog.e(TAG, "cacheThenUploadData config is null !");
            return;
        }

        if (TextUtils.isEmpty(mConfig.getServerUrl())) {
            LjDigLog.e(TAG, "cacheThenUploadData config serverUrl is null !");
            return;
        }

        if (mDigCacheManager == null) {
            LjDigLog.e(TAG, "cacheThenUploadData cacheManager is null !");
            return;
        }

        // Validation of the JSON and the count and time limits happen asynchronously inside the
        // cache manager, so this returns before anything is buffered.
        mDigCacheManager.cacheData(data);
    }

    /**
     * 缓存的数据达到要求，准备上传
     */
    @Override
    public void onReadyProcessCache(List<JsonElement> list) {
        // The list is the cache manager's live buffer, which it clears as soon as this method
        // returns. The elements are therefore copied into a new JsonArray synchronously, before
        // the upload is scheduled. The list can be empty when a timer flush follows a count flush.
        if (list == null || list.isEmpty()) {
            return;
        }
        try {
            final JsonArray array = new JsonArray();
            for (JsonElement element : list) {
                array.add(element);
            }
            if (mDigUploadManager != null) {
                mDigUploadManager.processEvent(new Runnable() {
                    @Override
                    public void run() {
                        postData(array);
                    }
                }, false);
            }
        } catch (Throwable e) {
            LjDigLog.e(TAG, "onReadyProcessCache e:" + e);
        }
    }

    /**
     * 立即发送数据
     *
     * @param data 要打点的数据
     */
    public void uploadData(final String data) {
        if (TextUtils.isEmpty(data)) {
            LjDigLog.e(TAG, "uploadData input data is null !");
            return;
        }
        if (mConfig == null) {
            LjDigLog.e(TAG, "uploadData config is null !");
            return;
        }
        if (TextUtils.isEmpty(mConfig.getServerUrl())) {
            LjDigLog.e(TAG, "uploadData config serverUrl is null !");
            return;
        }

        if (mDigUploadManager == null) {
            LjDigLog.e(TAG, "uploadData uploadManager is null !");
            return;
        }
        // The raw string is captured as is; parsing is deferred to the runnable.
        mDigUploadManager.processEvent(new Runnable() {
            @Override
            public void run() {
                postData(data);
            }
        }, false);
    }

    /**
     * Both upload paths end here. An empty packed result from LjDigBeanFactory means nothing is
     * posted. Both callers check mDigUploadManager before scheduling this.
     */
    private void postData(JsonArray dataArray) {
        if (dataArray == null || dataArray.size() == 0) {
            return;
        }
        if (mConfig == null || TextUtils.isEmpty(mConfig.getServerUrl())) {
            return;
        }
        final String serverUrl = mConfig.getServerUrl();
        final String postData = LjDigBeanFactory.packDigBeanJson(mContext, mConfig, dataArray);
        if (TextUtils.isEmpty(postData)) {
            return;
        }
        mDigUploadManager.postData(serverUrl, postData);
    }
}
