/*
 * Exposes native data and controls to page JavaScript through @JavascriptInterface methods,
 * resolving the host Context from a weak-reference wrapper on each call. The getters return the
 * launch intent's data extra, the SDK version, risk data, device info as JSON, the isPreTag flag
 * and the stored wallet token. preLoadingPop closes the host screen, and nativeBackContorller lets
 * the page set whether native code should route the back key to it.
 */
package com.renrevio.walletsdk.web;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.renrevio.walletsdk.common.info.BKJFWalletConfigStore;
import com.renrevio.walletsdk.common.utils.BKJFWalletBusinessUtils;
import com.renrevio.walletsdk.constant.BKJFWalletConstants;
import com.renrevio.walletsdk.contract.BKWalletBusiness;
import com.renrevio.walletsdk.presenter.base.BKWalletWeakReferenceContext;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * JS调用Native 注入 JS调用java方法
 *
 */
public class BKWalletJSCallJava {
    /**
     * Every method reads the Context through getReference() at call time; getBusinessData and
     * preLoadingPop cast it to Activity, so for them the wrapper must hold an Activity.
     */
    private BKWalletWeakReferenceContext mContext;

    private boolean isBackPressIntercept =
            true;//是否拦截返回键(如果拦截返回键就调用JS中的返回键监听方法,由JS内部来处理返回键消失)

    public BKWalletJSCallJava(BKWalletWeakReferenceContext ct) {
        mContext = ct;
    }


    @JavascriptInterface
    public String getBusinessData() {
        AppMethodBeat.i(85232);
        String intentData;

        Activity ca = (Activity) mContext.getReference();
        Intent intent = ca.getIntent();

        // Returns null when the launching intent carries no "data" string extra.
        intentData = intent.getStringExtra("data");

        AppMethodBeat.o(85232);
        return intentData;

    }

    @JavascriptInterface
    public String getSDKVersion() {
        return BKJFWalletConstants.WalletVersion.WALLET_SDK_VERSION;

    }

    @JavascriptInterface
    public String getRiskData() {
        AppMethodBeat.i(85217);
        String riskDataJsonStr = BKJFWalletBusinessUtils.getRiskDataJsonStr(mContext.getReference());
        AppMethodBeat.o(85217);
        return riskDataJsonStr;
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        AppMethodBeat.i(85250);
        Map<String, Object> tempMap = new HashMap<>();
        tempMap.put("deviceInfo", BKWalletBusiness.getAllDeviceInfo(mContext.getReference()));
        // The map nests the device info under a single "deviceInfo" key, so JavaScript receives an
        // object like {"deviceInfo": ...} rather than the bare info.
        JSONObject json = new JSONObject(tempMap);
        String result = json.toString();
        AppMethodBeat.o(85250);
        return result;
    }

    @JavascriptInterface
    public String getPreTag() {
        AppMethodBeat.i(85210);
        // Appending an empty string turns the boolean into the text "true" or "false" for
        // JavaScript.
        String result = BKJFWalletConfigStore.getInstance(mContext.getReference()).isPreTag() + "";
        AppMethodBeat.o(85210);
        return result;
    }

    @JavascriptInterface
    public String getToken() {
        AppMethodBeat.i(85222);
        String token = BKJFWalletConfigStore.getInstance(mContext.getReference()).getWalletToken();
        AppMethodBeat.o(85222);
        return token;
    }

    @JavascriptInterface
    public void preLoadingPop(){
        AppMethodBeat.i(85244);
        try {
            //强制关闭预加载的activity
            Activity p = (Activity) mContext.getReference();
            if (p != null) {
                //H5提前加载时，清除 Window.FLAG_SECURE 标志后关闭页面
                // JS calls arrive on the WebView's bridge thread; the window may be changed only on the UI thread.
                p.runOnUiThread(() -> {
                    p.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    p.finish();
                });
            }
        } catch (Exception exception) {
        }
        AppMethodBeat.o(85244);
    }

    /**
     * Native-side accessor for the flag the page sets through nativeBackContorller; it starts as
     * true.
     */
    public boolean isBackPressIntercept() {
        return isBackPressIntercept;
    }

    @JavascriptInterface
    public void nativeBackContorller(boolean isIntercept) {//返回键监听
        this.isBackPressIntercept = isIntercept;
    }

}
