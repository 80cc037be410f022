/*
 * Reporting client that stores each batch in the database cache and uploads nothing at post time;
 * uploads run when onHomeBack or onUpLoadEvent is called. Under upload policy 1 or 3, storing also
 * fills in the network provider, wifi flag, first-day flag and distinct id for items that lack
 * them. The upload callback is registered only when the upload flag is true, which the shorter
 * constructor sets.
 */
package com.cydetec.common.dig;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.cydetec.common.dig.sensors.MySensorsDataAPI;
import com.cydetec.common.utils.ContextHolder;
import com.cydetec.common.utils.base.NetworkUtil;
import com.cydetec.common.utils.java.Objects;

import java.util.List;

import okhttp3.Interceptor;

/**
 * 数据发送.
 *
 */
public class DigHomeSendApiClient extends DigApiClient implements HomeBackEventManager.HomeBackEventCallback,
        UpLoadEventManager.UpLoadEventCallback {

    // 日志标示
    private static final String TAG = "DigHomeSendApiClient";
    // context
    private Context mContext;
    // 上传政策，不同的服务器上传政策不同
    private int mUploadPolicy;
    //是否开启数据上传
    private boolean mUpLoadDataFlag;

    public DigHomeSendApiClient(Context context, List<Interceptor> interceptors, DigConfig config) {
        // Defaults to uploading enabled.
        this(context, interceptors, config, true);
    }

    public DigHomeSendApiClient(Context context, List<Interceptor> interceptors, DigConfig config, boolean upLoadDataFlag) {
        super(interceptors, config);

        Objects.requireNonNull(context);
        // 的到Application 的上下文
        if (context instanceof Application) {
            mContext = context;
        } else {
            mContext = context.getApplicationContext();
        }

        // 先得到上传政策
        mUploadPolicy = DigUtils.getUploadPolicyByServerType(config.getServerType());
        mUpLoadDataFlag = upLoadDataFlag;

        DbCache.getInstance().init(mContext);
        // With the flag off, the upload manager is neither initialised nor given this callback.
        if (mUpLoadDataFlag) {
            UpLoadEventManager.getInstance().init(mContext);
            UpLoadEventManager.getInstance().registerEventCallBack(this);
        }
    }

    @Override
    public void onHomeBack() {
        sendDataInternal();
    }

    @Override
    public void onUpLoadEvent() {
        sendDataInternal();
    }

    @Override
    public void storeData(DataWrapper dataWrapper) {
        // 上传政策
        dataWrapper.mUpLoadPolicy = mUploadPolicy;

        if (mUploadPolicy == 1 || mUploadPolicy == 3) {
            // 上传政策为 1 或 3 时，统一在这里补充网络状态等数据

            Context appContext = ContextHolder.appContext();
            // Each fill checks for an empty value first, so values supplied by the caller are
            // kept.
            for (DigPostItemData privateData : dataWrapper.mPrivateData) {

                // 网络提供商
                if (TextUtils.isEmpty(privateData.getNetProvider())) {
                    privateData.setNetProvider(DigUtils.getNetworkProvider(appContext));
                }

                // 是否是wifi
                if (TextUtils.isEmpty(privateData.getIsWifi())) {
                    boolean isWifi = NetworkUtil.getConnectionType(appContext) == ConnectivityManager.TYPE_WIFI;
                    // "1" only when the connection type equals TYPE_WIFI; any other result gives
                    // "0".
                    privateData.setIsWifi(isWifi ? "1" : "0");
                }

                // 是否是第一天
                if (TextUtils.isEmpty(privateData.getIsFirstDay())) {
                    boolean isFirstDay = MySensorsDataAPI.getInstance().isFirstDay();
                    privateData.setIsFirstDay(isFirstDay ? "1" : "0");
                }

                // distinct_id 为空时优先使用 loginId，其次使用 distinctId
                if (TextUtils.isEmpty(privateData.getDistinctId())) {
                    String loginId = MySensorsDataAPI.getInstance().getLoginId();
                    if (TextUtils.isEmpty(loginId)) {
                        loginId = MySensorsDataAPI.getInstance().getDistinctId();
                    }
                    privateData.setDistinctId(loginId);
                }
            }
        }

        DbCache.getInstance().saveAllData(dataWrapper);

    }

    private void sendDataInternal() {
        // 发送数据
        DigUtils.uploadDatafromDB(mUploadPolicy, mUploadApi);
    }

    @Override
    public void sendData() {
    }
}
