/*
 * Receives three in-app broadcast actions and passes each to a single listener: WeChat pay
 * results, scheme sync completion and mini-program results. A pay result is parsed from JSON, then
 * its extData is parsed again, and errCode is forwarded only when the from tag equals
 * WXPAY_BROADCAST_FROM, the tag the presenter puts into its requests. A mini-program result
 * updates the BKJFWalletMark flags before its data is parsed. Nothing is forwarded until
 * setBKWalletReceiverListener has been called.
 */
package com.renrevio.walletsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renrevio.walletsdk.common.utils.BKJFWalletConvert;
import com.renrevio.walletsdk.common.utils.BKJFWalletLog;
import com.renrevio.walletsdk.constant.BKJFWalletMark;
import com.renrevio.walletsdk.model.WXPayResponse;
import com.renrevio.walletsdk.model.WalletWXPayExtraData;
import com.renrevio.walletsdk.receiver.interfaces.BKWalletReceiverListener;

import java.util.HashMap;

/**
 * 内部接受广播 包含微信支付回调 scheme同步完成 小程序返回结果
 */
public class BKWalletReceiver extends BroadcastReceiver {

    /**
     * 微信支付结果广播的action
     */
    public static final String WXPAY_BROADCAST_ACTION = "com.ke.common.wxpay.broadcast";
    /**
     * Extra key under which the pay-result JSON is read.
     */
    private static final String WXPAY_BROADCAST_DATA = "wxpay_data";
    /**
     * 微信支付发送广播的时候带上自定义字段给参数from来区别广播来源
     */
    public static final String WXPAY_BROADCAST_FROM = "com.renrevio.wallet.wxpay";

    /**
     * 小程序返回数据广播action
     */
    public static final String WX_LAUNCH_MINI_PROGRAM_BROADCAST_ACTION = "com.bkwallet.launchminiprogram.broadcast";

    public static final String SCHEME_SYN_ACTION = "com.bkwallet.scheme.broadcast";

    private BKWalletReceiverListener mBKWalletReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored.
        if (intent == null) {
            return;
        }
        if (intent.getAction().equals(WXPAY_BROADCAST_ACTION)) {
            final String wxPayResultJson = intent.getStringExtra(WXPAY_BROADCAST_DATA);
            // Missing or empty JSON is skipped, and so are a null parse result and an empty
            // extData.
            if (!TextUtils.isEmpty(wxPayResultJson)) {
                BKJFWalletLog.e("接收微信支付回调:" + wxPayResultJson);
                WXPayResponse wpResponse = BKJFWalletConvert.fromJson(wxPayResultJson, WXPayResponse.class);
                if (wpResponse != null && !TextUtils.isEmpty(wpResponse.extData)) {
                    WalletWXPayExtraData payExtraData = BKJFWalletConvert.fromJson(wpResponse.extData, WalletWXPayExtraData.class);
                    //验证是否是从哪个页面发送过来的广播
                    if (payExtraData != null && !TextUtils.isEmpty(payExtraData.from) && payExtraData.from.equals(WXPAY_BROADCAST_FROM)) {
                        if (null != mBKWalletReceiverListener) {
                            mBKWalletReceiverListener.wxPayReceiverResult(wpResponse.errCode);
                        }
                    }
                }
            }
        } else if (intent.getAction().equals(SCHEME_SYN_ACTION)) {
            if (null != mBKWalletReceiverListener) {
                mBKWalletReceiverListener.schemeSynFinish();
            }
        } else if (intent.getAction().equals(WX_LAUNCH_MINI_PROGRAM_BROADCAST_ACTION)) {
            //小程序通过结果反馈再回到目标界面告诉目标结果
            BKJFWalletMark.getInstance().setOpenMiniProgramFromWalletSDK(false);
            // Both flags are set even when the data is empty or no listener is registered, because
            // they are updated before any parsing.
            BKJFWalletMark.getInstance().setMiniProgramResultNormalToAPP(true);
            String resultJson = intent.getStringExtra("data");
            if (!TextUtils.isEmpty(resultJson)) {
                // The raw HashMap class is passed, so the JSON is parsed into an untyped map.
                HashMap<String, Object> result = BKJFWalletConvert.fromJson(resultJson,
                        new HashMap<String, Object>().getClass());
                if (null != mBKWalletReceiverListener) {
                    mBKWalletReceiverListener.wxLaunchMiniProgramResult(result);
                }
            }

        }
    }

    /**
     * Holds one listener only. A new call replaces the old one, and null stops all forwarding.
     */
    public void setBKWalletReceiverListener(BKWalletReceiverListener BKWalletReceiverListener) {
        this.mBKWalletReceiverListener = BKWalletReceiverListener;
    }

}
