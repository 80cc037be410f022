/*
 * Collects per-request network traffic records from OkHttp event listeners and HttpURLConnection
 * hooks, batches them in memory and hands them to LJTSDigUtils to upload or save. cacheOnceReqResp
 * turns a listener's request, response or IOException and its timings into an LJTSHttpBean.
 * cacheHttpCall and storeAndUpload wrap beans with a freshly filled context into LJTSBean entries
 * on one pending list, which dataMapLock guards. The oldest 20 entries are sent once 20 have piled
 * up, and page pause, destroy and app-exit events from the registered page listener force an
 * upload or a synchronous save. A separate bounded cache keyed by request id holds detail beans
 * for later lookup.
 */
package com.ke.trafficstats.core;

import android.app.Activity;
import android.text.TextUtils;

import com.ke.httpserver.database.LJQCommonDataHelper;
import com.ke.httpserver.event.LJQPageEventListener;
import com.ke.httpserver.event.LJQPageEventManager;
import com.ke.trafficstats.sample.LJTSSampleManager;
import com.ke.httpserver.upload.LJQUploadUtils;
import com.ke.trafficstats.LJTrafficStats;
import com.ke.trafficstats.adapter.LJTSDigUtils;
import com.ke.trafficstats.bean.LJTSBean;
import com.ke.trafficstats.bean.LJTSContextBean;
import com.ke.trafficstats.bean.LJTSDetailBean;
import com.ke.trafficstats.bean.LJTSHttpBean;
import com.ke.trafficstats.bean.LJTSRequestBean;
import com.ke.trafficstats.bean.LJTSResponseBean;
import com.ke.trafficstats.util.LJTSLog;
import com.ke.trafficstats.util.LJTSStringUtils;
import com.cydetec.common.utils.system.AppUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Request;
import okhttp3.Response;

public class LJTSUploadManager {
    /**
     * Shared limit for two structures: pending entries are uploaded in batches of this size, and
     * the detail cache keeps at most this many beans.
     */
    private static final int MAX_COUNT_PER_DB = 20;
    /**
     * 1024 * 1024 = 1048576 bytes.
     */
    public final static long MAX_BODY_SIZE = 1024L * 1024;//1MB
    /**
     * Held while appending, checking the size, uploading a sublist and trimming, so these run as
     * one step against concurrent callers.
     */
    private final Object dataMapLock = new Object();
    /**
     * Guards the detail map and its id list together, so that eviction and insertion keep the two
     * in step.
     */
    private final Object detailLock = new Object();
    /**
     * Despite its name this is a list of pending LJTSBean entries in arrival order, oldest first.
     */
    private List<LJTSBean> mLjtsHttpBeanMap = new CopyOnWriteArrayList<>();
    private Map<String, LJTSDetailBean> mHttpDetailBeanMap = new ConcurrentHashMap<>();
    /**
     * Request ids in insertion order, so the oldest entry of mHttpDetailBeanMap can be found and
     * evicted first.
     */
    private List<String> mHttpDetailBeanIdList = new CopyOnWriteArrayList<>();
    /**
     * Host or URL strings whose requests are not recorded; returned live by getIgnoredRecordUrls.
     */
    private List<String> mIgnoredRecordUrls = new CopyOnWriteArrayList<>();
    /**
     * Strings whose bodies are not captured; it holds every ignored-record entry plus a few more.
     */
    private List<String> mIgnoredBodyUrls = new CopyOnWriteArrayList<>();

    private LJQPageEventListener mLJQPageEventListener;

    /**
     * Private, so the single instance comes only from LJTSUploadManagerHolder through getInstance.
     */
    private LJTSUploadManager() {
        initIgnoredUrls();
    }

    public static LJTSUploadManager getInstance() {
        return LJTSUploadManagerHolder.instance;
    }

    /**
     * Copies DNS, connect, TLS handshake, first-packet, request and response costs from the
     * listener into the bean. Both bean.request and bean.response are dereferenced, so callers
     * must set both first, as cacheOnceReqResp does.
     */
    private void inflateHttpEventData(LJTSHttpBean ljtsHttpBean, LJTSHttpEventListener eventListener) {
        if (ljtsHttpBean == null) {
            return;
        }

        if (eventListener == null) {
            return;
        }

        ljtsHttpBean.request.dnsCost = eventListener.getDnsCost();
        ljtsHttpBean.request.connectCost = eventListener.getConnectCost();
        ljtsHttpBean.request.handshakeCost = eventListener.getSSLCost();
        ljtsHttpBean.request.firstPacketCost = eventListener.getFirstPacketCost();
        ljtsHttpBean.request.requestCost = eventListener.getRequestCost();
        ljtsHttpBean.response.responseCost = eventListener.getResponseCost();
    }

    private void initIgnoredUrls() {
        if (mIgnoredRecordUrls == null) {
            mIgnoredRecordUrls = new CopyOnWriteArrayList<>();
        }

        mIgnoredRecordUrls.add("dig.company.example");

        if (mIgnoredBodyUrls == null) {
            mIgnoredBodyUrls = new CopyOnWriteArrayList<>();
        }

        // The ignored-record entries are copied first, so any URL skipped for recording is also
        // skipped for body capture.
        mIgnoredBodyUrls.addAll(mIgnoredRecordUrls);
        mIgnoredBodyUrls.add("ods.company.example");
        mIgnoredBodyUrls.add("storage.company.example");
        mIgnoredBodyUrls.add("http://helper.company.example/request/common/fileupload");
    }

    /**
     * Wraps one bean, appends it under the lock and may trigger a batch upload. When push salvage
     * is enabled it then writes the bean to the log file, and any failure there is only logged so
     * that it never reaches the caller.
     */
    private void storeAndUpload(LJTSHttpBean ljtsHttpBean) {
        LJTSBean bean = wrapperTrafficStatsBean(ljtsHttpBean);
        if (bean == null) {
            return;
        }

        synchronized (dataMapLock) {
            mLjtsHttpBeanMap.add(bean);
            if (LJTrafficStats.getDebugMode()) {
                LJTSLog.i("storeAndUpload:" + bean.toString());
            }
            // The lock is already held here; Java monitors are reentrant, so the nested
            // synchronized block in storeAndUpload(boolean) does not deadlock.
            storeAndUpload(false);
        }

        try {
            if (LJTrafficStats.isPushSalvageEnabled()) {
                LJTSLog.netLog2FileForLJTSHttpBean(ljtsHttpBean);
            }
        } catch (Throwable e) {
            LJTSLog.w("storeAndUpload >> netLog2File e:" + e.toString());
        }

    }

    /**
     * With isAppExit true everything pending is sent and the list emptied. Otherwise nothing
     * happens below 20 entries. For example, with 23 pending, entries 0 to 19 are uploaded and the
     * remaining 3 are kept.
     */
    private void storeAndUpload(boolean isAppExit) {
        synchronized (dataMapLock) {
            //强制时全部上传；否则缓存满MAX_COUNT_PER_DB条时上传最前面的MAX_COUNT_PER_DB条，其余保留
            if (isAppExit) {
                LJTSDigUtils.uploadData(mLjtsHttpBeanMap);
                mLjtsHttpBeanMap.clear();
            } else {
                if (mLjtsHttpBeanMap.size() >= MAX_COUNT_PER_DB) {
                    LJTSDigUtils.uploadData(mLjtsHttpBeanMap.subList(0, MAX_COUNT_PER_DB));

                    // The remainder is copied before clear(), because subList is a view backed by
                    // the list and would become empty once the list is cleared.
                    List<LJTSBean> temp = new ArrayList<>(mLjtsHttpBeanMap.subList(MAX_COUNT_PER_DB, mLjtsHttpBeanMap.size()));
                    mLjtsHttpBeanMap.clear();
                    mLjtsHttpBeanMap.addAll(temp);
                }
            }
        }
    }

    /**
     * Returns null only for null input; each bean gets its own one-element http list and a newly
     * filled context.
     */
    private LJTSBean wrapperTrafficStatsBean(LJTSHttpBean ljtsHttpBean) {
        if (ljtsHttpBean == null) {
            return null;
        }

        LJTSBean bean = new LJTSBean();
        bean.http = new ArrayList<>();
        bean.http.add(ljtsHttpBean);

        bean.context = LJTSContextBean.newInstanceAndFilling();
        return bean;
    }

    /**
     * 只缓存{@link LJTSDetailBean}的数据对象。
     * 以requestId作为索引存入对象列表，上限{@link #MAX_COUNT_PER_DB}个。
     * 当缓存达到上限的时候，清除缓存最前面的数据，并插入最新的数据。
     */
    public void cacheDetailBean(LJTSDetailBean ljtsDetailBean){
        if(ljtsDetailBean == null){
            return;
        }

        // Beans without a URL are dropped before the lock is taken.
        if(TextUtils.isEmpty(ljtsDetailBean.url)){
            return;
        }

        synchronized (detailLock){
            //清理部分id,保证同步map对象对应的列表大小一致。
            int listSize = mHttpDetailBeanIdList.size();
            // Trims enough ids to leave room for one more. For example, with 20 stored, limitCount
            // = 20 + 1 - 20 = 1, so one oldest id goes and the list is back at 20 after the add.
            if(listSize>=MAX_COUNT_PER_DB){
                int limitCount = listSize + 1 - MAX_COUNT_PER_DB;
                for(int i=0;i<limitCount;i++){
                    String requestId = mHttpDetailBeanIdList.get(0);
                    mHttpDetailBeanMap.remove(requestId);
                    mHttpDetailBeanIdList.remove(0);
                }
            }

            mHttpDetailBeanIdList.add(ljtsDetailBean.requestId);
            // requestId must be non-null, because ConcurrentHashMap rejects null keys.
            mHttpDetailBeanMap.put(ljtsDetailBean.requestId,ljtsDetailBean);
        }

    }

    /**
     * All beans of one call share a single context and count as one pending entry toward the batch
     * threshold.
     */
    public void cacheHttpCall(List<LJTSHttpBean> httpBeans) {
        if (httpBeans == null || httpBeans.isEmpty()) {
            return;
        }

        LJTSBean ljtsHttpBeanForApm = new LJTSBean();

        ljtsHttpBeanForApm.http = new ArrayList<>();

        ljtsHttpBeanForApm.http.addAll(httpBeans);
        ljtsHttpBeanForApm.context = LJTSContextBean.newInstanceAndFilling();

        synchronized (dataMapLock) {
            mLjtsHttpBeanMap.add(ljtsHttpBeanForApm);
            if (LJTrafficStats.getDebugMode()) {
                LJTSLog.i("cacheHttpCall:" + ljtsHttpBeanForApm.toString());
            }
            storeAndUpload(false);
        }

        try {
            if (LJTrafficStats.isPushSalvageEnabled()) {
                for (LJTSHttpBean ljtsHttpBean : httpBeans) {
                    LJTSLog.netLog2FileForLJTSHttpBean(ljtsHttpBean);
                }
            }
        } catch (Throwable e) {
            LJTSLog.w("cacheHttpCall >> netLog2File e:" + e.toString());
        }
    }

    /**
     * 针对单个请求生成LJTSHttpBean对象
     */
    public LJTSHttpBean cacheOnceReqResp(LJTSHttpEventListener eventListener) {
        if (eventListener == null) {
            LJTSLog.w("cacheOnceReqResp error. eventListener is null !!!");
            return null;
        }

        // Falls back to the request attached to the response when the listener has none; without
        // either, nothing can be recorded.
        Request request = eventListener.getRequest();
        Response response = eventListener.getResponse();
        IOException ioException = eventListener.getIOException();
        if (request == null) {
            if (response != null) {
                request = response.request();
            }

            if (request == null) {
                LJTSLog.w("cacheOnceReqResp error request is null !!!");
                return null;
            }
        }

        String caller = request.url().toString();
        if (LJTSStringUtils.isEmpty(caller)) {
            LJTSLog.w("cacheOnceReqResp error url is empty !!!");
            return null;
        }

        // With neither a response nor an exception the call has not finished, so no record is
        // made.
        if (response == null && ioException == null) {
            LJTSLog.i("cacheOnceReqResp>>no response ,no exception,ignore:" + caller);
            return null;
        }

        LJTSHttpBean ljtsHttpBean = new LJTSHttpBean();

        // ishit records whether the sampling manager selects this URL.
        ljtsHttpBean.ishit = LJTSSampleManager
                .getInstance(LJTrafficStats.getAppContext())
                .shouldIntercept(request.url().url());

        LJTSRequestHelper requestHelper = LJTSRequestHelper.newInstance(eventListener.getRequestStartAtMillis(), request);
        requestHelper.setBodyLength(eventListener.getRequestBodylength());
        LJTSRequestBean requestBean = requestHelper.buildRequestBean();
        ljtsHttpBean.request = requestBean;
        if (requestBean != null) {
            requestBean.remoteAddress = eventListener.getRemoteAddress();
        }

        // When both a response and an exception are present, the response wins.
        LJTSResponseBean responseBean = null;
        if (response != null) {
            LJTSResponseHelper responseHelper = LJTSResponseHelper.newInstance(eventListener.getResponseOverAtMillis(), response);
            responseHelper.setResponseBodyLength(eventListener.getResponseBodylength());
            responseBean = responseHelper.getTrafficRespBean();
        } else if (ioException != null) {
            responseBean = LJTSResponseHelper.getTrafficRespBeanByError(request, eventListener.getResponseOverAtMillis(), ioException);
        }

        if (responseBean == null) {
            LJTSLog.i("cacheOnceReqResp>>ljtsResponseBean is null !");
            return null;
        }

        ljtsHttpBean.response = responseBean;

        inflateHttpEventData(ljtsHttpBean, eventListener);

        // The bean is only returned, not queued; the caller decides whether to cache it, for
        // example through cacheHttpCall.
        return ljtsHttpBean;
    }

    /**
     * Records a failed connection from its start time, URL, headers and error; all three objects
     * are required. The request is described as a GET, the response time is taken when this method
     * runs, and the bean is queued only if an error response could be built.
     */
    public void cacheUrlException(long requestTs, URL url, Map<String, String> headers, Throwable error){
        if(error == null || url == null || headers == null){
            LJTSLog.w("cacheUrlException error.HttpURLConnection is null !!!");
            return;
        }

        if(LJTSStringUtils.isEmpty(url.toString())){
            LJTSLog.w("cacheUrlException error.HttpURLConnection Url is empty !!!");
            return;
        }

        final long responseTs = System.currentTimeMillis();
        LJTSHttpBean ljtsHttpBean = new LJTSHttpBean();

        ljtsHttpBean.ishit = LJTSSampleManager
                .getInstance(LJTrafficStats.getAppContext())
                .shouldIntercept(url);

        ljtsHttpBean.request = LJTSHttpURLConnectionHelper.createGetRequestBean(url,headers);
        ljtsHttpBean.request.timestamp = requestTs;
        LJTSResponseBean responseBean = LJTSHttpURLConnectionHelper.buildErrorResponse(url,error);
        ljtsHttpBean.response = responseBean;
        if(responseBean!=null){
            responseBean.timestamp = responseTs;
            storeAndUpload(ljtsHttpBean);
        }
    }

    /**
     * Read under detailLock so the lookup never sees an eviction halfway through.
     */
    public LJTSDetailBean getDetailBean(String requestId) {
        if (TextUtils.isEmpty(requestId)) {
            return null;
        }

        synchronized (detailLock) {
            return mHttpDetailBeanMap.get(requestId);
        }
    }

    /**
     * Returns the shared list itself, so callers see, and can change, the live contents.
     */
    public List<String> getIgnoredBodyUrls() {
        return mIgnoredBodyUrls;
    }

    public List<String> getIgnoredRecordUrls() {
        return mIgnoredRecordUrls;
    }

    /**
     * Registers only once; repeated calls do nothing until unregisterPageEventListener clears the
     * field.
     */
    public void registerPageEventListener() {
        if (null == mLJQPageEventListener) {
            mLJQPageEventListener = new LJQPageEventListener() {
                @Override
                public void onAppExit(boolean backFlag) {
                    // With backFlag set, everything pending is uploaded. Otherwise it is saved
                    // synchronously and the "netstats" record flag for the current sid is updated.
                    if (backFlag) {
                        storeAndUpload(true);
                    } else {
                        flushCacheData();
                        LJQUploadUtils.getInstance().updateRecordFlagBySid("netstats", LJQCommonDataHelper.getInstance().getSid(), 30, "1");
                    }
                }

                @Override
                public void onPageStateChanged(Activity activity, String state) {
                    // A pause uploads only when a full batch is waiting; destroying the last
                    // remaining page uploads everything.
                    if ("OnPaused".equals(state)) {
                        storeAndUpload(false);
                    } else if ("OnDestroyed".equals(state)) {
                        if (LJQPageEventManager.getInstance(LJTrafficStats.getAppContext()).isPageEmpty()) {
                            storeAndUpload(true);
                        } else {
                            storeAndUpload(false);
                        }
                    } else if ("OnStopped".equals(state)) {
                        //仅用于上报反馈事件，非网络流量上报
                        try {
                            // Any error from the foreground or feedback check is swallowed, so
                            // this lifecycle callback never throws.
                            if (!AppUtil.isForeground(activity) && LJTrafficStats.isFeedbackEnabled()) {
                                LJTSDigUtils.asyncReUploadFeedbackData();
                            }
                        } catch (Throwable e) {
                        }
                    }
                }
            };
            LJQPageEventManager.getInstance(LJQUploadUtils.getAppContext()).registerPageEventListener(mLJQPageEventListener);
        }
    }

    /**
     * 真正的流量发生在调用{@link HttpURLConnection#connect()}之后，所以对流量生成的钩子在connect之后跟踪。
     * connect失败时记录错误响应并重新抛出异常。
     */
    public void traceUrlConnection(HttpURLConnection urlConnection) throws IOException {
        if (urlConnection == null || urlConnection.getURL() == null) {
            LJTSLog.w("traceUrlConnection error.HttpURLConnection is null !!!");
            return;
        }

        if(LJTSStringUtils.isEmpty(urlConnection.getURL().toString())){
            LJTSLog.w("traceUrlConnection error.HttpURLConnection Url is empty !!!");
            return;
        }

        LJTSHttpBean ljtsHttpBean = new LJTSHttpBean();

        ljtsHttpBean.ishit = LJTSSampleManager
                .getInstance(LJTrafficStats.getAppContext())
                .shouldIntercept(urlConnection.getURL());

        LJTSHttpURLConnectionHelper connectionHelper = LJTSHttpURLConnectionHelper.fromConnection(urlConnection);
        ljtsHttpBean.request = connectionHelper.getRequestBean();
        // Stamped just before connect(), so the interval up to the response timestamp spans the
        // connection attempt.
        ljtsHttpBean.request.timestamp = System.currentTimeMillis();
        try {
            urlConnection.connect();
            // Failures while building or storing the success record are logged and kept apart, so
            // they never look like a connect failure.
            try {
                LJTSResponseBean responseBean = connectionHelper.getResponseBean();
                ljtsHttpBean.response = responseBean;
                if(responseBean!=null){
                    responseBean.timestamp = System.currentTimeMillis();
                    storeAndUpload(ljtsHttpBean);
                }
            } catch (Throwable e) {
                LJTSLog.w(e.toString());
            }
        } catch (IOException e) {
            try {
                LJTSResponseBean responseBean = connectionHelper.getErrorResponseBean(e);
                ljtsHttpBean.response = responseBean;
                if(responseBean!=null){
                    responseBean.timestamp = System.currentTimeMillis();
                    storeAndUpload(ljtsHttpBean);
                }
            } catch (Throwable e2) {
                LJTSLog.w(e2.toString());
            }
            // Rethrown after recording, so the caller sees the same failure it would get from an
            // untraced connect().
            throw e;
        }
    }

    public void unregisterPageEventListener() {
        if (null != mLJQPageEventListener) {
            LJQPageEventManager.getInstance(LJQUploadUtils.getAppContext()).unregisterPageEventListener(mLJQPageEventListener);
            // Clearing the field lets registerPageEventListener create and register a new listener
            // later.
            mLJQPageEventListener = null;
        }
    }

    /**
     * Unlike an upload, this persists every pending entry through syncSaveData and then empties
     * the list.
     */
    public void flushCacheData() {
        if (mLjtsHttpBeanMap == null) {
            return;
        }

        synchronized (dataMapLock) {
            if (LJTrafficStats.getDebugMode()) {
                LJTSLog.i("flushCacheData>>" + mLjtsHttpBeanMap.size());
            }
            LJTSDigUtils.syncSaveData(mLjtsHttpBeanMap);
            mLjtsHttpBeanMap.clear();
        }
    }

    /**
     * The JVM initializes this nested class on first access to instance, which gives lazy,
     * thread-safe creation of the singleton.
     */
    public static class LJTSUploadManagerHolder {

        public static LJTSUploadManager instance = new LJTSUploadManager();
    }
}
