/*
 * Serves a wallet web page: it passes scheme-url, file-download and picture-save requests to the
 * model manager, with a callback that reports back to the view, and it starts Alipay and WeChat
 * payments. The Context for each request comes from the weak reference held by the base presenter.
 * The Alipay bridge callback is stored so that aliPayCallBack() can later answer the JS page.
 * WeChat results come back through BKWalletReceiver, which matches them by the tag this class puts
 * into extData.
 */
package com.renrevio.walletsdk.presenter;

import android.app.Activity;
import android.content.Context;

import com.renrevio.walletsdk.common.info.BKJFWalletWpBean;
import com.renrevio.walletsdk.common.jsbridge.bridge.BKJFJSBridgeCallBackFunction;
import com.renrevio.walletsdk.common.utils.BKJFWalletBusinessUtils;
import com.renrevio.walletsdk.common.utils.BKJFWalletConvert;
import com.renrevio.walletsdk.common.utils.BKJFWalletLog;
import com.renrevio.walletsdk.common.utils.BKJFWalletToast;
import com.renrevio.walletsdk.common.utils.BKLFTSPUtils;
import com.renrevio.walletsdk.contract.BKWalletAction;
import com.renrevio.walletsdk.contract.BKWalletBusiness;
import com.renrevio.walletsdk.contract.IBKWalletBaseView;
import com.renrevio.walletsdk.contract.IBKWalletWebView;
import com.renrevio.walletsdk.model.BKWalletWebModelManager;
import com.renrevio.walletsdk.model.WalletWXPayExtraData;
import com.renrevio.walletsdk.presenter.base.BKWalletBZCallback;
import com.renrevio.walletsdk.presenter.base.BKWalletBasePresenter;
import com.renrevio.walletsdk.presenter.base.BKWalletBaseWeakReference;
import com.renrevio.walletsdk.receiver.BKWalletReceiver;
import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class BKWalletWebViewPresenter extends BKWalletBasePresenter<IBKWalletWebView> implements IBKWalletWebViewPresenter {
    /**
     * Obtained from getInstance rather than created for each presenter.
     */
    private BKWalletWebModelManager mModelManager = BKWalletWebModelManager.getInstance();
    /**
     * Bridge callback from the latest startALIPay call. Each call overwrites it, and
     * aliPayCallBack() does nothing while it is null.
     */
    public BKJFJSBridgeCallBackFunction aliPayCallBack;

    public BKWalletWebViewPresenter(BKWalletBaseWeakReference<?> reference, IBKWalletWebView view, Activity activity) {
        super(reference, view);
        // The activity is kept as a strong field, separate from the weak reference, and it is the
        // object handed to the pay plugin.
        this.mActivity = activity;
    }

    public Activity mActivity;

    /**
     * Answers the JS page with a fixed success payload: code "1" and an empty JSON object as data,
     * wrapped by callJSSuccessJson.
     */
    public void aliPayCallBack() {
        if (aliPayCallBack != null) {
            Map<String, Object> objectMap = new HashMap<>();
            objectMap.put("code", "1");
            objectMap.put("data", "{}");

            aliPayCallBack.onCallBack(BKWalletBusiness.callJSSuccessJson(objectMap));
        }
    }

    @Override
    public void getWalletSchemeUrl() {
        // The Context is cast from the weak reference, so it is null once the referent has been
        // collected.
        mModelManager.getWalletSchemeUrl((Context) mReference.getReference(), BKWalletAction.GETWALLETSCHEME, new BKWalletBZCallback<Object, IBKWalletBaseView>((IBKWalletBaseView) mView));
    }

    @Override
    public void downloadWalletFile(String url) {
        // The two trailing arguments are empty strings. saveWalletPic differs from this method
        // only in passing DOWNLOADPIC instead of DOWNLOADFILE.
        mModelManager.downloadFile((Context) mReference.getReference(), url, BKWalletAction.DOWNLOADFILE, "", "", new BKWalletBZCallback<Object, IBKWalletBaseView>((IBKWalletBaseView) mView));

    }

    @Override
    public void saveWalletPic(String url) {
        mModelManager.downloadFile((Context) mReference.getReference(), url, BKWalletAction.DOWNLOADPIC, "", "", new BKWalletBZCallback<Object, IBKWalletBaseView>((IBKWalletBaseView) mView));
    }

    @Override
    public void startALIPay(String payUrl, BKJFJSBridgeCallBackFunction aliPayCallBack) {
        // Kept so that aliPayCallBack() can report to the page that started this payment.
        this.aliPayCallBack = aliPayCallBack;
        UnifyPayRequest payRequest = new UnifyPayRequest();
        payRequest.payChannel = UnifyPayRequest.CHANNEL_ALIPAY;
        // The payment URL is passed unchanged as the plugin's payload for the Alipay channel.
        payRequest.payData = payUrl;
        // 将支付请求交给支付插件
        UnifyPayPlugin.getInstance(mActivity).sendPayRequest(payRequest);
        // 设置支付结果回调
        UnifyPayPlugin.getInstance(mActivity).setListener(new UnifyPayListener() {
            @Override
            public void onResult(String resultCode, String resultInfo) {
                // Only "0000" counts as success, and then the result is only logged. Any other
                // code is logged and also shown to the user as a toast of resultInfo.
                if ("0000".equals(resultCode)) {
                    BKJFWalletLog.d("支付宝支付成功->resultCode：" + resultCode + "__resultInfo:" + resultInfo);
                } else {
                    BKJFWalletLog.d("支付宝支付失败->resultCode：" + resultCode + "__resultInfo:" + resultInfo);
                    BKJFWalletToast.showToast("resultInfo:" + resultInfo);
                }
            }
        });
    }

    @Override
    public void startWXPay(BKJFWalletWpBean wpBean) {
        if (wpBean == null) {
            return;
        }

        // The app id is saved before the installation check, so it is stored even when WeChat is
        // missing and the method returns early.
        String appId = wpBean.appId;
        //保存微信APPID
        BKLFTSPUtils.setSPForString((Context) mReference.getReference(), "WX_APP_ID", appId);
        // The API is created without an app id and then registered with the one from the bean.
        IWXAPI api = WXAPIFactory.createWXAPI((Context) mReference.getReference(), null);
        api.registerApp(appId);
        // When WeChat is not installed, a dialog is shown on the referenced Activity and no
        // request is sent.
        if (!api.isWXAppInstalled()) {
            BKJFWalletBusinessUtils.showNoInstallWxAppDialog((Activity) mReference.getReference());
            return;
        }

        // The request fields are copied one to one from the server-provided bean.
        PayReq payReq = new PayReq();
        payReq.appId = appId;
        payReq.partnerId = wpBean.partnerId;
        payReq.prepayId = wpBean.prepayId;
        payReq.packageValue = wpBean.packageValue;
        payReq.nonceStr = wpBean.nonceStr;
        payReq.timeStamp = wpBean.timeStamp;
        payReq.sign = wpBean.sign;
        //自定义字段(回调结果自定义及其它自定义携带数据)
        String extData = BKJFWalletConvert.toJson(new WalletWXPayExtraData(BKWalletReceiver.WXPAY_BROADCAST_FROM, wpBean.tradeNo));
        // extData holds the tag WXPAY_BROADCAST_FROM and the trade number as JSON.
        // BKWalletReceiver forwards a pay result only when it finds this same tag.
        payReq.extData = extData;
        api.sendReq(payReq);
    }
}
