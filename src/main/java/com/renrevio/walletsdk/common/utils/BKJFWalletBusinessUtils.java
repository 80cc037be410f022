/*
 * Connects the wallet page's JS bridge messages to the page's native actions and keeps a few
 * page-level settings. parseJSCallAction switches on the action name from BKWalletAction, decodes
 * the parameters (Gson for WeChat pay, parseJSResponse for the others) and calls the matching
 * IBKWalletSchemeView method, passing the bridge callback on only for the two payment actions.
 * Navigation and close types live under fixed keys in BKLFTSPUtils' file, while collectForLog and
 * getRiskDataJsonStr build maps for BKJFWalletRequest or Gson.
 */
package com.renrevio.walletsdk.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.renrevio.walletsdk.basicnetwork.response.StringCallback;
import com.renrevio.walletsdk.common.info.BKJFWalletWpBean;
import com.renrevio.walletsdk.common.jsbridge.bridge.BKJFJSBridgeCallBackFunction;
import com.renrevio.walletsdk.common.net.BKJFWalletRequest;
import com.renrevio.walletsdk.constant.BKJFWalletConstants;
import com.renrevio.walletsdk.contract.BKWalletAction;
import com.renrevio.walletsdk.contract.BKWalletBusiness;
import com.renrevio.walletsdk.contract.IBKWalletSchemeView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Wallet page business helpers: JS action dispatch, navigation settings, risk data and the
 * collect log.
 */
public class BKJFWalletBusinessUtils {

    private static final String SP_NAV_TYPE = "navType";
    private static final String SP_NAV_CLOSE_TYPE = "navCloseType";
    private static final String COLLECT_LOG_URL = "/collect/log";

    /**
     * Sends one collect-log record (event, page, action, data) to the log server; the result is
     * ignored.
     */
    public static void collectForLog(Context context, String event, String pageName, String action, String data) {
        // Without a context nothing is sent and nothing is logged.
        if (context == null) return;
        Map<String, Object> body = new HashMap<>();
        body.put("event", event);
        body.put("pageName", pageName);
        body.put("action", action);
        body.put("data", data);
        body.put("sdkVersion", BKJFWalletConstants.WalletVersion.WALLET_SDK_VERSION);
        // Client clock in epoch milliseconds, taken when the record is built rather than when it
        // is sent.
        body.put("time", System.currentTimeMillis());
        BKJFWalletLog.e("collectForLog " + event + " " + data);
        // The empty onSuccess discards the server's answer.
        BKJFWalletRequest.postForLog(context, COLLECT_LOG_URL, body, new StringCallback() {
            @Override
            public void onSuccess(String result, Object action) {
            }
        });
    }

    public static String getRiskDataJsonStr(Context context) {
        return BKJFWalletConvert.toJson(BKWalletBusiness.getAllDeviceInfo(context));
    }

    /**
     * The JS message as a flat map; nested objects stay JSON text.
     */
    public static Map<String, String> parseJSResponse(String responseData) {
        Map<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(responseData)) return map;
        try {
            JSONObject json = new JSONObject(responseData);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.opt(key);
                // JSON null maps to Java null, numbers and booleans to their text, and nested
                // objects or arrays to their JSON text; for example a value 1 becomes "1".
                map.put(key, value == null || value == JSONObject.NULL ? null : String.valueOf(value));
            }
        } catch (Exception e) {
            // Malformed JSON fails in the constructor, so the map stays empty and callers see
            // missing keys instead of an exception.
            BKJFWalletLog.e("parseJSResponse failed: " + e.getMessage());
        }
        return map;
    }

    /**
     * Runs one JS action on the page. False when the action is unknown or its parameters are
     * missing.
     */
    public static boolean parseJSCallAction(String action, String buParameters, IBKWalletSchemeView view,
                                            BKJFJSBridgeCallBackFunction callBackFunction, Context context) {
        // An empty action or null view returns false before any parameters are parsed.
        if (TextUtils.isEmpty(action) || view == null) return false;
        switch (action) {
            case BKWalletAction.COMPLETION:
                view.walletCompletion(buParameters);
                return true;
            case BKWalletAction.CLOSE:
                view.closeWallet();
                return true;
            case BKWalletAction.WXPAY: {
                // Empty or malformed parameters give null and fail the action; fields absent from
                // the JSON stay null in the bean and are passed on as they are.
                BKJFWalletWpBean wpBean = BKJFWalletConvert.fromJson(buParameters, BKJFWalletWpBean.class);
                if (wpBean == null) return false;
                view.startWXPay(wpBean, callBackFunction);
                return true;
            }
            case BKWalletAction.ALIPAY: {
                // Only payUrl is read; {"payUrl":""} or a message without the key returns false.
                String payUrl = parseJSResponse(buParameters).get("payUrl");
                if (TextUtils.isEmpty(payUrl)) return false;
                view.startALIPay(payUrl, callBackFunction);
                return true;
            }
            case BKWalletAction.DOWNLOADPIC: {
                // The picture and file actions read the same url key and differ only in the view
                // method they call.
                String url = parseJSResponse(buParameters).get("url");
                if (TextUtils.isEmpty(url)) return false;
                view.saveWalletPic(url);
                return true;
            }
            case BKWalletAction.DOWNLOADFILE: {
                String url = parseJSResponse(buParameters).get("url");
                if (TextUtils.isEmpty(url)) return false;
                view.downloadWalletFile(url);
                return true;
            }
            default:
                return false;
        }
    }

    public static void setNavType(String navType, Context context) {
        // Stored in the shared bklfts_sp file, so the value is seen by every later reader until it
        // is overwritten.
        BKLFTSPUtils.setSPForString(context, SP_NAV_TYPE, navType);
    }

    public static String getNavType(Context context) {
        return BKLFTSPUtils.getSPForString(context, SP_NAV_TYPE);
    }

    public static void setNavCloseType(String navCloseType, Context context) {
        BKLFTSPUtils.setSPForString(context, SP_NAV_CLOSE_TYPE, navCloseType);
    }

    public static String getNavCloseType(Context context) {
        return BKLFTSPUtils.getSPForString(context, SP_NAV_CLOSE_TYPE);
    }

    public static void showNoInstallWxAppDialog(Activity activity) {
        // A null, finishing or destroyed activity gets no dialog.
        if (!BKWalletUtils.contextIsValidate(activity)) return;
        new AlertDialog.Builder(activity)
                .setMessage("您还未安装微信客户端，请安装后再试")
                .setPositiveButton("确定", null)
                .show();
    }
}
