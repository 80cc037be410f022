/*
 * Reporting client that stores each batch in the database cache and uploads after a delay. Every
 * post first sets the shared delay, then the base class stores the batch. sendData then asks the
 * delayed-send manager to fire after that delay. When the manager calls back, buffered data is
 * saved and the database contents are uploaded under this server's policy.
 */
package com.cydetec.common.dig;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

import okhttp3.Interceptor;

public class DigDelayedSendApiClient extends DigApiClient implements DelayedSendEventManager.DelayedSendEventCallback {

    // 日志标示
    private static final String TAG = "DigDelayedSendApiClient";
    // 最小延时时间
    private static final long MIN_DELAYED_TIME = 5 * 1000;
    // 最大延时时间
    private static final long MAX_DELAYED_TIME = 15 * 1000;
    // context
    private Context mContext;
    // 延时时间
    private long mDelayedTime;
    // 上传政策，不同的服务器上传政策不同
    private int mUploadPolicy;

    public DigDelayedSendApiClient(@NonNull Context context, List<Interceptor> interceptors, @NonNull DigConfig config) {
        super(interceptors, config);

        // 的到Application 的上下文
        if (context instanceof Application) {
            mContext = context;
        } else {
            mContext = context.getApplicationContext();
        }

        // 先得到上传政策
        mUploadPolicy = DigUtils.getUploadPolicyByServerType(config.getServerType());

        DbCache.getInstance().init(mContext);

        // 注册延时发送事件回调
        DelayedSendEventManager.getInstance().registerEventCallBack(this);
    }

    @Override
    public void onDelayedSendEvent() {
        // The upload goes ahead whether saving the buffer succeeds or fails.
        DbCache.getInstance().saveDiffDataInBuffer(new DbCache.SaveDiffDataListener() {
            @Override
            public void onSaveDataError() {
                sendDataInternal();
            }

            @Override
            public void onSaveDataSuccess() {
                sendDataInternal();
            }
        });
    }

    @Override
    public void postMethod(List<DigPostItemData> data, DigCallBack callBack, DigParams digData) {
        // Plain posts, including those from the map entry point, use a 10 second window.
        postInTime(data, callBack, digData, 10 * 1000L);
    }

    // 指定在 spaceTime 间隔内（毫秒）发出这组数据
    public void postInTime(List<DigPostItemData> data, DigCallBack callBack, DigParams digData, long spaceTime) {
        // The requested window is clamped to 5–15 seconds: 3000 becomes 5000, 20000 becomes 15000
        // and 10000 stays as it is.
        if (spaceTime < MIN_DELAYED_TIME) {
            mDelayedTime = MIN_DELAYED_TIME;
        } else if (spaceTime > MAX_DELAYED_TIME) {
            mDelayedTime = MAX_DELAYED_TIME;
        } else {
            mDelayedTime = spaceTime;
        }

        // mDelayedTime must be set before this call, because the base method ends in sendData,
        // which reads it.
        super.postMethod(data, callBack, digData);
    }

    @Override
    public void sendData() {
        // 延时触发发送事件
        DelayedSendEventManager.getInstance().delayedSend(mDelayedTime);
    }

    @Override
    public void storeData(DataWrapper dataWrapper) {
        // A null batch is ignored.
        if (dataWrapper == null) {
            return;
        }

        // 上传政策
        dataWrapper.mUpLoadPolicy = mUploadPolicy;

        DbCache.getInstance().saveAllData(dataWrapper);
    }

    private void sendDataInternal() {
        // 发送数据
        DigUtils.uploadDatafromDB(mUploadPolicy, mUploadApi);
    }
}
