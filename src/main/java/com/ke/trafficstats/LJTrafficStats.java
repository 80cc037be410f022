/*
 * Static facade that switches network traffic monitoring on and off and routes HTTP events into
 * LJTSUploadManager. The master check isEnabled() is true if init's flag, the feedback switch or
 * the push-salvage switch is set, but only while LJQUploadUtils can supply an app context. init
 * and setFeedbackEnable re-evaluate that check through enableTrafficStats, which either starts
 * monitoring (sample info, page listener, feedback re-upload) or unregisters the page listener.
 * OkHttp clients plug in through addInterceptor and handleHttpEventListener, while
 * HttpURLConnection callers use handleNetUrlConnection and handleNetUrlException.
 */
package com.ke.trafficstats;

import android.content.Context;
import android.text.TextUtils;

import com.ke.httpserver.bean.LJQDBBean;
import com.ke.httpserver.database.LJQCommonDataHelper;
import com.ke.trafficstats.sample.LJTSSampleManager;
import com.ke.httpserver.upload.LJQUploadUtils;
import com.ke.trafficstats.adapter.LJTSDigUtils;
import com.ke.trafficstats.core.LJTSHttpEventListener;
import com.ke.trafficstats.core.LJTSUploadManager;
import com.ke.trafficstats.util.LJTSLog;
import com.cydetec.common.utils.threadpool.LJThreadPool;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import okhttp3.EventListener;
import okhttp3.Interceptor;

/**
 * LJTrafficStats main entry
 *
 */
public class LJTrafficStats {

    /**
     * Set only by init, and one of the three switches OR-ed together in isEnabled.
     */
    private static volatile boolean _isEnabled = false;

    private static boolean _debugMode = false;

    /**
     * Public and writable directly; changing it, like setPushSalvageEnabled, does not call
     * enableTrafficStats, so it only affects later isEnabled checks.
     */
    public static volatile boolean isPushSalvageEnabled = false;

    /**
     * Filled by init, and overwritten by every isEnabled call and by getAppContext when nothing is
     * cached.
     */
    private static Context mContext;

    private static volatile boolean mFeedbackEnabled = false;

    /**
     * Defaults to true, unlike the other switches, which start false.
     */
    private static volatile boolean mFeedbackWithoutBodyEnabled = true;

    /**
     * Builds a new interceptor on every call, so each client gets its own instance.
     */
    public static Interceptor addInterceptor() {
        AppMethodBeat.i(87262);
        LJTSHTTPInterceptor httpInterceptor = new LJTSHTTPInterceptor();
        AppMethodBeat.o(87262);
        return httpInterceptor;
    }

    /**
     * 异步上传数据
     */
    public static void asyncUploadFeedbackData() {
        AppMethodBeat.i(87287);
        // Skipped entirely when the feedback switch is off, even if monitoring is on through
        // another switch.
        if (!isFeedbackEnabled()) {
            LJTSLog.release_e("feedback is disabled");
            AppMethodBeat.o(87287);
            return;
        }
        // Probes that the upload SDK is usable; any Throwable here aborts before any work is
        // posted to the thread pool.
        try {
            LJQUploadUtils.getInstance();
        } catch (Throwable t) {
            LJTSLog.release_i("asyncUploadFeedbackData e:" + t.toString());
            AppMethodBeat.o(87287);
            return;
        }

        LJThreadPool.post(new Runnable() {
            @Override
            public void run() {
                AppMethodBeat.i(84565);
                //批量上传前先把cache数据持久化
                LJTSUploadManager.getInstance().flushCacheData();

                // The batch is limited to records of the current session id.
                String sid = LJQCommonDataHelper.getInstance().getSid();

                // At most 50 not-yet-uploaded netstats_detail records are taken per call; any
                // remainder waits for a later call.
                List<LJQDBBean> needUploadBeanList =
                        LJQUploadUtils.getInstance().queryNotUploadedS3Data("netstats_detail", sid,
                                50);
                if (needUploadBeanList == null || needUploadBeanList.isEmpty()) {
                    LJTSLog.release_i("[netstats_detail] no need to upload s3 for sid:%s", sid);
                } else {
                    // A non-empty uuid marks success: records are updated with it and the type
                    // upload runs; an empty or null uuid marks the records as failed and uploads
                    // nothing else.
                    String uuid = LJTSDigUtils.syncUploadS3Data(needUploadBeanList);
                    if (!TextUtils.isEmpty(uuid)) {
                        LJTSDigUtils.syncUpdateWhenS3UploadSuccess(needUploadBeanList, uuid);
                        LJQUploadUtils.getInstance().uploadLJQDataByType("netstats_detail");//上传数据
                    } else {
                        LJTSDigUtils.syncUpdateWhenS3UploadFailure(needUploadBeanList);
                    }
                }
                AppMethodBeat.o(84565);
            }
        });
        AppMethodBeat.o(87287);
    }

    public static void closeTrafficStats() {
        AppMethodBeat.i(87230);
        //关闭流量监控
        LJTSUploadManager.getInstance().unregisterPageEventListener();
        AppMethodBeat.o(87230);
    }

    /**
     * Applies the combined switch at once: if any of the three switches is on and the upload SDK
     * context is available it starts monitoring, otherwise it unregisters the page listener.
     */
    public static void enableTrafficStats() {
        AppMethodBeat.i(87221);
        if (isEnabled()) {
            startTrafficStats();
        } else {
            closeTrafficStats();
        }
        AppMethodBeat.o(87221);
    }

    /**
     * A cached context is returned as its application context; with none cached the context comes
     * from LJQUploadUtils, and if that throws, null is returned.
     */
    public static Context getAppContext() {
        Context context;
        AppMethodBeat.i(87182);
        if (mContext != null) {
            context = mContext.getApplicationContext();
            AppMethodBeat.o(87182);
            return context;
        }
        // Failures are swallowed so callers get null rather than an exception.
        try {
            mContext = LJQUploadUtils.getAppContext();
        } catch (Throwable t) {
        }
        context = mContext;
        AppMethodBeat.o(87182);
        return context;
    }

    public static boolean getDebugMode() {
        return _debugMode;
    }


    public static EventListener.Factory handleHttpEventListener() {
        return LJTSHttpEventListener.FACTORY;
    }

    /**
     * Null connection or URL returns without connecting; monitoring off connects directly;
     * monitoring on hands the connection to traceUrlConnection instead of calling connect here.
     */
    public static void handleNetUrlConnection(HttpURLConnection httpURLConnection) throws IOException {
        AppMethodBeat.i(87240);
        if (httpURLConnection == null || httpURLConnection.getURL() == null) {
            AppMethodBeat.o(87240);
        } else if (!isEnabled()) {
            httpURLConnection.connect();
            AppMethodBeat.o(87240);
        } else {
            if (getDebugMode()) {
                LJTSLog.i("handleNetUrlConnection>>url:" + httpURLConnection.getURL().toString());
            }

            LJTSUploadManager packageTrafficStats = LJTSUploadManager.getInstance();
            packageTrafficStats.traceUrlConnection(httpURLConnection);
            AppMethodBeat.o(87240);
        }
    }

    public static void handleNetUrlException(long costTime, URL url, Map<String, String> responseHeaders, Throwable e) {
        AppMethodBeat.i(87254);
        if (!isEnabled()) {
            AppMethodBeat.o(87254);
            return;
        }
        // Only failures with both a URL and a Throwable are cached; costTime and responseHeaders
        // are passed through unchecked.
        if (url == null || e == null) {
            AppMethodBeat.o(87254);
        } else {
            if (getDebugMode()) {
                LJTSLog.i("handleNetUrlException>>url:" + url.toString());
            }

            LJTSUploadManager.getInstance().cacheUrlException(costTime, url, responseHeaders, e);
            AppMethodBeat.o(87254);
        }
    }

    /**
     * A null context leaves every switch untouched. Example: init(ctx, false, true) while feedback
     * is already on still starts monitoring, since isEnabled ORs the switches.
     */
    public static void init(Context context, boolean isEnable, boolean debugModel) {
        AppMethodBeat.i(87191);
        if (context == null) {
            LJTSLog.release_w("trafficStats init, but context is null !");
            AppMethodBeat.o(87191);
            return;
        }
        LJTSLog.release_i("trafficStats start init");
        mContext = context;
        _isEnabled = isEnable;
        LJTrafficStats.setDebugMode(debugModel);
        enableTrafficStats();
        AppMethodBeat.o(87191);
    }

    /**
     * 网络流量监控本身处于开启状态
     * 1. init开启流量监控
     * 2. 打开反馈开关的时候，无论init是否做了传入，此时均被打开
     * 3. 打开push挽回开关的时候，同样视为开启
     */
    public static boolean isEnabled() {
        // Each call first needs the upload SDK context; if fetching it throws, the result is false
        // whatever the switches say, and a fetched context replaces mContext.
        AppMethodBeat.i(87212);
        try {
            mContext = LJQUploadUtils.getAppContext();
        } catch (Throwable t) {
            LJTSLog.release_i("init haishen httpserver sdk first, before use trafficstats. e:" + t.toString());
            AppMethodBeat.o(87212);
            return false;
        }

        boolean enable = _isEnabled || mFeedbackEnabled || isPushSalvageEnabled;
        AppMethodBeat.o(87212);
        return enable;
    }

    public static boolean isFeedbackEnabled() {
        return mFeedbackEnabled;
    }

    public static boolean isFeedbackWithoutBodyEnabled() {
        return mFeedbackWithoutBodyEnabled;
    }

    public static boolean isPushSalvageEnabled() {
        return isPushSalvageEnabled;
    }


    /**
     * Only LJTSHttpEventListener instances record the first-package time; null or other listener
     * types are ignored.
     */
    public static void readHeaderLineEnd(EventListener eventListener, long totalSize) {
        AppMethodBeat.i(87271);
        if (eventListener == null) {
            AppMethodBeat.o(87271);
        } else if (eventListener instanceof LJTSHttpEventListener) {
            ((LJTSHttpEventListener) eventListener).recordFirstPackageTime(totalSize);
            AppMethodBeat.o(87271);
        } else {
            AppMethodBeat.o(87271);
        }
    }

    public static void setDebugMode(boolean debugModel) {
        _debugMode = debugModel;
    }


    /**
     * Re-evaluates monitoring at once, so turning feedback on starts monitoring even when init
     * passed false.
     */
    public static void setFeedbackEnable(boolean isEnable) {
        AppMethodBeat.i(87194);
        mFeedbackEnabled = isEnable;
        enableTrafficStats();
        AppMethodBeat.o(87194);
    }

    public static void setFeedbackWithoutBodyEnabled(boolean isFeedbackWithoutBodyEnabled) {
        mFeedbackWithoutBodyEnabled = isFeedbackWithoutBodyEnabled;
    }

    public static void setPushSalvageEnabled(boolean isEnable) {
        LJTrafficStats.isPushSalvageEnabled = isEnable;
    }


    private static void startTrafficStats() {
        AppMethodBeat.i(87227);
        // Checked again because the upload SDK context may be unavailable even when a switch is
        // on.
        if (!isEnabled()) {
            LJTSLog.release_w("Can not start trafficStats monitor, because switcher is disable.");
            AppMethodBeat.o(87227);
            return;
        }
        //更新采样率信息
        LJTSSampleManager.getInstance(mContext).updateSampleInfo();
        //注册页面监听
        LJTSUploadManager.getInstance().registerPageEventListener();

        // Feedback data is re-uploaded only when the feedback switch itself is on, not when
        // monitoring is on through another switch.
        if (isFeedbackEnabled()) {
            LJTSDigUtils.asyncReUploadFeedbackData();
        }
        AppMethodBeat.o(87227);
    }

}
