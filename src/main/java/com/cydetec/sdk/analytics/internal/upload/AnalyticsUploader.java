/*
 * Drains the stored analytics events to the server in rounds: each round loads a batch, converts
 * each event to a DigPostItemData, posts them with the dependency's session params and, only once
 * the post completes, deletes those rows by id. mUploading allows one drain at a time per
 * uploader, and a failure anywhere ends the drain.
 */
package com.cydetec.sdk.analytics.internal.upload;

import androidx.annotation.NonNull;

import com.cydetec.common.dig.DigConfig;
import com.cydetec.common.dig.DigParams;
import com.cydetec.common.dig.DigPostItemData;
import com.cydetec.common.dig.DigUpload;
import com.cydetec.sdk.analytics.AnalyticsSdk;
import com.cydetec.sdk.analytics.dependency.AnalyticsSdkDependency;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;
import com.cydetec.sdk.analytics.internal.storage.db.AnalyticsDb;
import com.cydetec.sdk.analytics.utils.LJAnalyticsLog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

/**
 * Reads the stored analytics events (up to AnalyticsDb.MAX_LOAD_PER_ONCE per round), sends them to
 * the dig server of the dependency's upload server type and deletes the rows the server took.
 * Runs on the caller's (background) thread.
 */
public class AnalyticsUploader {
    private static final String TAG = "AnalyticsUploader";

    /**
     * Volatile so isUploading sees the flag from other threads without locking; it is set under
     * the lock so check and set can't interleave.
     */
    private volatile boolean mUploading;

    public boolean isUploading() {
        return mUploading;
    }

    public void handleActionUploadAnalyticsData() {
        final AnalyticsSdkDependency dependency = AnalyticsSdk.getDependency();
        synchronized (this) {
            // A second caller while a drain runs returns at once instead of waiting, and nothing
            // happens without a dependency.
            if (dependency == null || mUploading) {
                return;
            }
            mUploading = true;
        }
        try {
            List<AnalyticsEventBean> events;
            // Always asks from 0: uploaded rows are deleted before the next round, so each query
            // returns the next batch and an empty result ends the loop.
            while (!(events = AnalyticsDb.getInstance().queryEventsSince(0)).isEmpty()) {
                List<DigPostItemData> items = new ArrayList<>(events.size());
                long[] ids = new long[events.size()];
                for (int i = 0; i < events.size(); i++) {
                    items.add(toPostItem(events.get(i)));
                    // ids follows the order of items, so the delete removes exactly the rows just
                    // sent.
                    ids[i] = events.get(i).id;
                }
                List<Interceptor> interceptors = new ArrayList<>();
                if (AnalyticsSdk.getInterceptor() != null) {
                    interceptors.add(AnalyticsSdk.getInterceptor());
                }
                // The config reads the dependency when asked rather than copying its values now.
                DigUpload upload = new DigUpload(new DigConfig() {
                    @NonNull
                    @Override
                    public String getServerType() {
                        return dependency.getUploadServerType();
                    }

                    @Override
                    public boolean isPrintLogCat() {
                        return dependency.isDebug();
                    }
                }, interceptors);
                // Blocks this thread until the post completes; an error is thrown here and caught
                // below, so rows are deleted only after a successful post.
                upload.postUploadEvent(toDigParams(dependency), items).toBlocking().last();
                int deleted = AnalyticsDb.getInstance().deleteEventsByIds(ids);
                if (LJAnalyticsLog.LOG) {
                    LJAnalyticsLog.d(TAG, "uploaded %d events", ids.length);
                }
                // If nothing was deleted the same rows would come back next round, so the loop
                // stops rather than posting them again forever.
                if (deleted <= 0) {
                    break;
                }
            }
        } catch (Throwable e) {
            // The rows stay in the database and go out with the next upload.
            LJAnalyticsLog.w(TAG, "upload analytics events failed", e);
        } finally {
            // Reset even after a Throwable, so a failed drain doesn't block later calls.
            mUploading = false;
        }
    }

    @NonNull
    private static DigParams toDigParams(@NonNull AnalyticsSdkDependency dependency) {
        DigParams params = new DigParams();
        params.setToken(dependency.getToken());
        params.setSsid(dependency.getSsid());
        params.setUdid(dependency.getUdid());
        params.setUuid(dependency.getUuid());
        params.setUserAgent(dependency.getUserAgent());
        params.setChannel(dependency.getChannel());
        return params;
    }

    @NonNull
    private static DigPostItemData toPostItem(@NonNull AnalyticsEventBean bean) {
        DigPostItemData item = new DigPostItemData();
        item.setUcid(bean.mUcid);
        item.setProductId(bean.mProductId);
        item.setSsid(bean.mSsid);
        item.setAppVersion(bean.mAppVersion);
        item.setSdkVersion(bean.mSdkVersion);
        item.setCityId(bean.mCityId);
        item.setNet(bean.mNetworkType);
        item.setIsWifi(bean.mIsWifi);
        item.setPageTitle(bean.mPageTitle);
        item.setIsFirstDay(bean.mIsFirstDay);
        item.setIsFirstTime(bean.mIsFirstTime);
        item.setResumeFromBackground(bean.mResumeFromBackground);
        item.setEventDuration(bean.mEventDuration);
        item.setDistinctId(bean.mDistinctId);
        item.setNetProvider(bean.mNetworkProvider);
        // Timestamp and coordinates are sent as their String.valueOf text.
        item.setTime(String.valueOf(bean.mTimestamp));
        item.setLongitude(String.valueOf(bean.mLongitude));
        item.setLatitude(String.valueOf(bean.mLatitude));
        item.setUiCode(bean.mUiCode);
        item.setClassName(bean.mPageClassName);
        item.setRefer(bean.mRefererUiCode);
        item.setRefererClassName(bean.mRefererClassName);
        item.setEventId(bean.mEventId);
        item.event = bean.mEventName;
        item.setAction(bean.mEventData);
        return item;
    }
}
