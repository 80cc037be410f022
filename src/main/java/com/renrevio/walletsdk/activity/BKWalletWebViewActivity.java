/*
 * Hosts a wallet H5 page for one start request. actionStartForResult packs the start data into the
 * intent. onCreate builds the web view, exposes a JS interface and a bridge handler to the page,
 * creates the presenter, registers a local receiver for payment, scheme-sync and mini-program
 * broadcasts, then loads the page. Bridge calls go to the presenter, and their outcomes return to
 * the page through stored callbacks or JS calls. The host hears at most one result, sent either by
 * walletCompletion or as a cancel from onDestroy.
 */
package com.renrevio.walletsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renrevio.walletsdk.common.config.BKJFWalletConfig;
import com.renrevio.walletsdk.common.config.BKJFWalletManager;
import com.renrevio.walletsdk.common.info.BKJFWalletWpBean;
import com.renrevio.walletsdk.common.jsbridge.bridge.BKJFJSBridgeCallBackFunction;
import com.renrevio.walletsdk.common.listener.BKCompletionListener;
import com.renrevio.walletsdk.common.utils.BKJFWalletLog;
import com.renrevio.walletsdk.common.widget.BKJFWalletWebView;
import com.renrevio.walletsdk.contract.BKWalletBusiness;
import com.renrevio.walletsdk.contract.BKWalletListenerHelper;
import com.renrevio.walletsdk.contract.IBKWalletSchemeView;
import com.renrevio.walletsdk.contract.IBKWalletWebView;
import com.renrevio.walletsdk.model.BKWalletStartData;
import com.renrevio.walletsdk.presenter.BKWalletWebViewPresenter;
import com.renrevio.walletsdk.presenter.base.BKWalletWeakReferenceContext;
import com.renrevio.walletsdk.receiver.BKWalletReceiver;
import com.renrevio.walletsdk.receiver.interfaces.BKWalletReceiverListener;
import com.renrevio.walletsdk.utils.WebViewUtil;
import com.renrevio.walletsdk.web.BKJFWalletJSHander;
import com.renrevio.walletsdk.web.BKWalletJSCallJava;
import com.renrevio.walletsdk.web.BKWalletWebSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * The wallet's H5 page (cashier, wallet pages). It loads the page named by the start data, serves
 * the page's JS bridge (BKWalletJSCallJava, BKJFWalletJSHander) and hands the page's result to the
 * host's BKCompletionListener when it closes; closed without a result it reports "-1"
 * (cancelled).
 */
public class BKWalletWebViewActivity extends Activity implements IBKWalletWebView, IBKWalletSchemeView,
        BKWalletReceiverListener {

    /**
     * Intent extra keys written by actionStartForResult. onCreate itself reads back only the URL
     * and the listener id.
     */
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_DATA = "data";
    private static final String EXTRA_CALLBACK_URL = "callbackUrl";
    private static final String EXTRA_ORDER_ID = "orderId";
    private static final String EXTRA_LISTENER_ID = "listenerId";
    private static final String JS_NATIVE_NAME = "bkjfWalletNative";
    private static final String JS_HANDLER_NAME = "bkjfBridgeHandler";
    /**
     * JS function the page is asked to run on back press when it intercepts back. Its return value
     * decides whether native back runs.
     */
    private static final String JS_BACK_PRESS = "nativeBackPress";
    private static final String JS_PAGE_PATH = "/wallet/h5/#/";

    private BKJFWalletWebView mWebView;
    private BKWalletJSCallJava mJSCallJava;
    private BKWalletWebViewPresenter mPresenter;
    private BKWalletReceiver mReceiver;
    /**
     * Bridge callback of the pending WX pay request. It is kept until wxPayReceiverResult answers
     * it once.
     */
    private BKJFJSBridgeCallBackFunction mWxPayCallBack;
    /**
     * Key of the host's completion listener in BKWalletListenerHelper. It is 0 when the intent
     * carries no listener id.
     */
    private int mListenerId;
    /**
     * Set by the first sendResult, so the later cancel from onDestroy does not send a second
     * result.
     */
    private boolean mResultSent;

    /**
     * Does nothing when either argument is null. The activity is also started for a result under
     * startData.requestCode.
     */
    public static void actionStartForResult(Activity activity, BKWalletStartData startData) {
        if (activity == null || startData == null) return;
        Intent intent = new Intent(activity, BKWalletWebViewActivity.class);
        intent.putExtra(EXTRA_URL, startData.url);
        intent.putExtra(EXTRA_DATA, startData.data);
        intent.putExtra(EXTRA_CALLBACK_URL, startData.callbackUrl);
        intent.putExtra(EXTRA_ORDER_ID, startData.orderId);
        intent.putExtra(EXTRA_LISTENER_ID, startData.currentListenerId);
        activity.startActivityForResult(intent, startData.requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListenerId = getIntent().getIntExtra(EXTRA_LISTENER_ID, 0);
        mWebView = new BKJFWalletWebView(this);
        setContentView(mWebView);
        BKWalletWebSettings.buildWalletWebView(mWebView);
        BKWalletWebSettings.buildWalletWebSettings(this, mWebView.getSettings());
        mWebView.setWebViewClient(new WebViewClient());

        BKWalletWeakReferenceContext reference = new BKWalletWeakReferenceContext(this);
        mJSCallJava = new BKWalletJSCallJava(reference);
        mWebView.addJavascriptInterface(mJSCallJava, JS_NATIVE_NAME);
        mWebView.registerHandler(JS_HANDLER_NAME, new BKJFWalletJSHander(JS_HANDLER_NAME, this));
        mPresenter = new BKWalletWebViewPresenter(reference, this, this);

        // Registered through LocalBroadcastManager, so only in-process broadcasts reach it. It is
        // unregistered in onDestroy.
        mReceiver = new BKWalletReceiver();
        mReceiver.setBKWalletReceiverListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BKWalletReceiver.WXPAY_BROADCAST_ACTION);
        filter.addAction(BKWalletReceiver.SCHEME_SYN_ACTION);
        filter.addAction(BKWalletReceiver.WX_LAUNCH_MINI_PROGRAM_BROADCAST_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);

        // A null or empty URL leaves the web view without any page loaded.
        String pageUrl = getPageUrl(getIntent().getStringExtra(EXTRA_URL));
        BKJFWalletLog.e("wallet page url===" + pageUrl);
        if (!TextUtils.isEmpty(pageUrl)) {
            mWebView.loadUrl(pageUrl);
        }
    }

    /**
     * An http(s) URL loads as is; a page name (e.g. "walletCashierPay") loads from the H5 pages of
     * the configured environment.
     */
    private String getPageUrl(String url) {
        // Null, empty and http-prefixed URLs are returned unchanged.
        if (TextUtils.isEmpty(url) || url.startsWith("http")) return url;
        BKJFWalletConfig config = BKJFWalletManager.getInstance().getWalletConfig();
        // Falls back to PRODUCT when there is no config or no environment. For example,
        // "walletCashierPay" becomes that environment's server URL +
        // "/wallet/h5/#/walletCashierPay".
        BKJFWalletConfig.ENVIRONMENT env = config != null && config.getEnv() != null
                ? config.getEnv() : BKJFWalletConfig.ENVIRONMENT.PRODUCT;
        return env.getServerUrl() + JS_PAGE_PATH + url;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the Alipay app: let the page query the payment state.
        if (mPresenter != null && mPresenter.aliPayCallBack != null) {
            mPresenter.aliPayCallBack();
            mPresenter.aliPayCallBack = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (mJSCallJava != null && mJSCallJava.isBackPressIntercept()) {
            // The page handles back itself when it defines the hook; otherwise close as usual.
            WebViewUtil.notifyWeb(mWebView, JS_BACK_PRESS, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // A missing value or the strings "null", "false" or "undefined" mean the page
                    // did not take back, so native back runs. Any other answer leaves navigation
                    // to the page.
                    if (value == null || "null".equals(value) || "false".equals(value) || "undefined".equals(value)) {
                        goBackOrClose();
                    }
                }
            });
            // A detached web view runs native back at once instead of waiting for the page's
            // answer.
            if (!mWebView.isAttachedToWindow()) goBackOrClose();
        } else {
            goBackOrClose();
        }
    }

    private void goBackOrClose() {
        // Walks back through the web view's history first. Only at the first page does back close
        // the activity.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            closeWallet();
        }
    }

    @Override
    protected void onDestroy() {
        // Sends a cancel result only if none was sent yet. After walletCompletion this call does
        // nothing.
        sendResult(BKWalletBusiness.cancelJson());
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }
        if (mWebView != null) {
            BKWalletWebSettings.clearSettings(mWebView);
            mWebView = null;
        }
        super.onDestroy();
    }

    private void sendResult(String result) {
        if (mResultSent) return;
        mResultSent = true;
        // A null listener means the result goes nowhere, though mResultSent is already set.
        BKCompletionListener listener = BKWalletListenerHelper.getInstance().removeBKCompletionListener(mListenerId);
        if (listener != null) {
            listener.walletCompletionCallBack(result);
        }
    }

    /* IBKWalletSchemeView */

    @Override
    public void walletCompletion(String result) {
        // A null or empty result is replaced by callJSFailedNoneJson(), so this path never passes
        // an empty string to the host.
        sendResult(TextUtils.isEmpty(result) ? BKWalletBusiness.callJSFailedNoneJson() : result);
        finish();
    }

    @Override
    public void closeWallet() {
        finish();
    }

    @Override
    public void startWXPay(BKJFWalletWpBean wpBean, BKJFJSBridgeCallBackFunction callBackFunction) {
        // Stored before the pay starts so the broadcast answer can reach the page. A second pay
        // before that answer replaces the first callback.
        mWxPayCallBack = callBackFunction;
        mPresenter.startWXPay(wpBean);
    }

    @Override
    public void startALIPay(String payUrl, BKJFJSBridgeCallBackFunction callBackFunction) {
        mPresenter.startALIPay(payUrl, callBackFunction);
    }

    @Override
    public void saveWalletPic(String url) {
        mPresenter.saveWalletPic(url);
    }

    @Override
    public void downloadWalletFile(String url) {
        mPresenter.downloadWalletFile(url);
    }

    /* BKWalletReceiverListener */

    @Override
    public void wxPayReceiverResult(int errCode) {
        if (mWxPayCallBack != null) {
            Map<String, Object> objectMap = new HashMap<>();
            // Maps the result code for the page: 0 gives "1", -2 gives "-1", and any other code
            // gives "0" (e.g. -1 gives "0").
            objectMap.put("code", errCode == 0 ? "1" : (errCode == -2 ? "-1" : "0"));
            objectMap.put("data", "{}");
            mWxPayCallBack.onCallBack(BKWalletBusiness.callJSSuccessJson(objectMap));
            // Cleared so a repeated broadcast does not answer the same request twice.
            mWxPayCallBack = null;
        }
    }

    @Override
    public void schemeSynFinish() {
        if (mPresenter != null) mPresenter.getWalletSchemeUrl();
    }

    @Override
    public void wxLaunchMiniProgramResult(HashMap<String, Object> result) {
        // Passes the result map to the page as one JSON object argument. A null map becomes "{}".
        WebViewUtil.notifyWeb(mWebView, "wxLaunchMiniProgramResult",
                new String[]{result == null ? "{}" : new org.json.JSONObject(result).toString()},
                WebViewUtil.ParamType.OBJECT);
    }

    /* IBKWalletWebView */

    @Override
    public void onCompleted(Object requestParameter) {
    }

    /**
     * Request outcomes are only logged, and nothing from them is passed to the page.
     */
    @Override
    public void onError(Object requestParameter, int responseErrorCode, String responseErrorInfo, String tag) {
        BKJFWalletLog.e("wallet request failed " + requestParameter + " " + responseErrorCode + " " + responseErrorInfo);
    }

    @Override
    public void onSuccess(Object data, Object requestParameter) {
        BKJFWalletLog.e("wallet request done " + requestParameter);
    }
}
