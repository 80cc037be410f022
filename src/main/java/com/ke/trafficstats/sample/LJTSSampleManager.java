/*
 * Decides whether a request URL should be intercepted for traffic statistics, using a sampling
 * configuration fetched from a remote API and cached in shared preferences with an expiry time. A
 * lazily created singleton owns the API client. shouldIntercept reads the cached config; once the
 * stored expiry has passed, it clears the in-memory copy and starts a fetch whose result mCallback
 * writes back to preferences. An AtomicBoolean flag skips starting a new request while one is
 * pending. Request parameters are built from device, app and location data.
 */
package com.ke.trafficstats.sample;

import android.content.Context;

import com.google.gson.Gson;
import com.ke.httpserver.LJQSysUtil;
import com.ke.httpserver.database.LJQCommonDataHelper;
import com.ke.httpserver.gateway.LJGatewayAuthUtils;
import com.ke.trafficstats.LJTrafficStats;
import com.ke.trafficstats.util.LJTSLog;
import com.ke.trafficstats.util.LJTSStringUtils;
import com.cydetec.common.utils.io.PreferencesUtil;
import com.cydetec.common.utils.ip.LJIPManager;

import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public class LJTSSampleManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile LJTSSampleManager mSelf;

    private Context mContext;

    private LJTSSampleApi mLJTSSampleApi;

    /**
     * In seconds: 30 * 60 = 1800 s, which becomes 1,800,000 ms after the multiplication by 1000
     * below.
     */
    private final static int SAMPLE_DEFAULT_EXPIRE = 30 * 60;

    private final static String KEY_SAMPLE_NETSTATS_INFO = "sample_netstats_info";
    private final static String KEY_EXPIRE = "sample_expire";

    private LJSampleNetStatsBean mCacheSampleNetStatsBean;

    private final static String PREFERENCE_FILE = "common_ljts_base_preferences";

    private LJTSSampleManager(Context context) {
        mContext = context;
        LJQCommonDataHelper.init(mContext);
        mLJTSSampleApi = new LJTSSampleApi(LJGatewayAuthUtils.LJGatewayConfigApiHolder.sGatewayConfigApiImpl);
    }

    /**
     * Only the context from the first call is kept; later callers' contexts are ignored.
     */
    public static LJTSSampleManager getInstance(Context context) {
        if (mSelf == null) {
            synchronized (LJTSSampleManager.class) {
                if (mSelf == null) {
                    mSelf = new LJTSSampleManager(context);
                }
            }
        }

        return mSelf;
    }

    private final AtomicBoolean isSampleRequesting = new AtomicBoolean(false);

    private SampleCallback mCallback = new SampleCallback() {

        @Override
        public void onResult(LJSampleBean sampleBean) {
            isSampleRequesting.set(false);

            // A null result keeps the stored config but still pushes the expiry 30 minutes ahead,
            // so no refetch is tried until then.
            if(sampleBean == null) {
                long expireTime = System.currentTimeMillis() + SAMPLE_DEFAULT_EXPIRE * 1000;
                PreferencesUtil.putLong(mContext, KEY_EXPIRE, expireTime, PREFERENCE_FILE);
                return;
            }
            if (LJTrafficStats.getDebugMode()) {
                LJTSLog.i("get sample result:" + sampleBean.toString());
            }
            //网络请求成功，存储
            if (sampleBean.expire <= 0) {
                sampleBean.expire = SAMPLE_DEFAULT_EXPIRE;
            }
            long expireTime = System.currentTimeMillis() + sampleBean.expire * 1000;

            LJTSLog.i("get sample>>expire:" + expireTime);

            String cacheSampleNetstats = null;
            if (sampleBean.netstats != null) {
                cacheSampleNetstats = new Gson().toJson(sampleBean.netstats);
            }
            // When netstats is absent, null is written, so the next load from preferences finds no
            // config.
            PreferencesUtil.putString(mContext, KEY_SAMPLE_NETSTATS_INFO, cacheSampleNetstats, PREFERENCE_FILE);

            //存储过期时间
            PreferencesUtil.putLong(mContext, KEY_EXPIRE, expireTime, PREFERENCE_FILE);
        }
    };

    /**
     * Public fetch that reports to the caller first and then to mCallback, which persists the
     * result; the call is skipped entirely, without invoking the callback, while a request is
     * pending.
     */
    public void getSampleNetStatsInfo(final SampleCallback callback) {
        if(isSampleRequesting.get()){
            return;
        }
        isSampleRequesting.set(true);
        mLJTSSampleApi.requestSample(getSampleParamsBean(), new SampleCallback() {
            @Override
            public void onResult(LJSampleBean sampleBean) {
                isSampleRequesting.set(false);
                if (callback != null) {
                    callback.onResult(sampleBean);
                }
                if (mCallback != null) {
                    mCallback.onResult(sampleBean);
                }
            }
        });
    }

    private LJSampleNetStatsBean getCacheSampleNetStatsInfo() {
        // The in-memory copy is only reloaded from preferences when null; the expiry branch below
        // nulls it, so fresh stored data is picked up on the first read after a fetch.
        if (mCacheSampleNetStatsBean == null) {
            String cacheStr = PreferencesUtil.getString(mContext, KEY_SAMPLE_NETSTATS_INFO, "", PREFERENCE_FILE);
            if (!LJTSStringUtils.isEmpty(cacheStr)) {
                mCacheSampleNetStatsBean = new Gson().fromJson(cacheStr, LJSampleNetStatsBean.class);
            }
        }
        //判断数据是否过期
        long expire = PreferencesUtil.getLong(mContext, KEY_EXPIRE, 0, PREFERENCE_FILE);
        // A missing expiry reads as 0, so a first run always counts as expired and triggers a
        // fetch.
        if (System.currentTimeMillis() > expire) {
            // Until the fetch stores new data, this returns null and shouldIntercept answers
            // false.
            mCacheSampleNetStatsBean = null;
            fetchSampleNetStatsInfo();
        }

        return mCacheSampleNetStatsBean;
    }

    /**
     * 根据采样配置判断该url是否需要拦截统计
     *
     * @param url
     * @return true:需要拦截
     */
    public boolean shouldIntercept(URL url) {

        if (url == null) {
            return false;
        }

        LJSampleNetStatsBean sampleNetStatsBean = getCacheSampleNetStatsInfo();

        if (sampleNetStatsBean == null) {
            return false;
        }

        if (!sampleNetStatsBean.sampleEnabled) {
            return false;
        }

        LJTSInstructionBean instructionBean = sampleNetStatsBean.instruction;

        if (instructionBean == null) {
            return false;
        }
        if (!instructionBean.monitor) {
            return false;
        }

        // An empty or missing URL list means every URL is monitored.
        if (instructionBean.urlList == null || instructionBean.urlList.length == 0) {
            return true;
        }

        // Any list type other than black or white also monitors every URL.
        if (!"black".equals(instructionBean.urlListType) && !"white".equals(instructionBean.urlListType)) {
            return true;
        }

        String urlString = url.toString();

        // Drops the query so prefixes match only scheme, host and path; for example, a URL ending
        // in /list?page=2 is compared as ending in /list.
        int indexOfQuestionMark = urlString.indexOf("?");
        if (indexOfQuestionMark != -1) {
            urlString = urlString.substring(0, indexOfQuestionMark);
        }
        // Blacklist: any matching prefix excludes the URL; otherwise it is intercepted.
        if ("black".equals(instructionBean.urlListType)) {
            for (String urlPrefix : instructionBean.urlList) {
                if (urlString.startsWith(urlPrefix)) {
                    return false;
                }
            }
            return true;
        } else {
            // Whitelist: only URLs matching some prefix are intercepted.
            for (String urlPrefix : instructionBean.urlList) {
                if (urlString.startsWith(urlPrefix)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Triggers a fetch on expiry without touching the in-memory copy, which
     * getCacheSampleNetStatsInfo still serves until its own expiry check clears it.
     */
    public void updateSampleInfo() {
        //判断数据是否过期
        long expire = PreferencesUtil.getLong(mContext, KEY_EXPIRE, 0, PREFERENCE_FILE);
        if (System.currentTimeMillis() > expire) {
            fetchSampleNetStatsInfo();
        }
    }

    /**
     * Skipped while a request is pending; mCallback clears the flag when the result arrives.
     */
    private void fetchSampleNetStatsInfo() {
        if (isSampleRequesting.get()) {
            return;
        }
        isSampleRequesting.set(true);

        mLJTSSampleApi.requestSample(getSampleParamsBean(), mCallback);
    }

    private LJSampleParamsBean getSampleParamsBean() {
        LJSampleParamsBean sampleParamsBean = new LJSampleParamsBean();
        sampleParamsBean.udid = LJQCommonDataHelper.getInstance().getUdid();
        sampleParamsBean.ssid = LJQCommonDataHelper.getInstance().getSsid();
        sampleParamsBean.idfi = LJQCommonDataHelper.getInstance().getIdfi();
        sampleParamsBean.packageName = LJQSysUtil.getPackageName(mContext);
        sampleParamsBean.appVersion = LJQSysUtil.getReleaseVersion();
        sampleParamsBean.buildVersion = LJQSysUtil.getBuildVersion();
        sampleParamsBean.platform = "android";
        sampleParamsBean.osVersion = LJQSysUtil.getOSVersion();
        sampleParamsBean.cpuABI = LJQSysUtil.getCpuArchitecture();
        sampleParamsBean.model = LJQSysUtil.getModel();
        sampleParamsBean.channel = LJQCommonDataHelper.getInstance().getChannel();
        sampleParamsBean.pubIP = LJIPManager.getInstance(mContext).getCachePubIP();
        double[] longitudeAndLatitude = LJQCommonDataHelper.getInstance().getLongitudeAndLatitude();
        // Coordinates are used only when exactly two values are present, and the area is set only
        // alongside them and only for a non-empty province.
        if (longitudeAndLatitude != null && longitudeAndLatitude.length == 2) {
            sampleParamsBean.longitude = longitudeAndLatitude[0];
            sampleParamsBean.latitude = longitudeAndLatitude[1];
            String province = LJQCommonDataHelper.getInstance().getProvince();
            if (!LJTSStringUtils.isEmpty(province)) {
                sampleParamsBean.area = province;
            }
        }
        return sampleParamsBean;
    }
}
