/*
 * Receives calls from page JavaScript and forwards them to the BaseJsBridgeCallBack given at
 * construction. Most entry points post their work to the main thread through runOnUi.
 * _getStaticData and callAndBack instead call the callback directly on the invoking thread. Share
 * calls either pass a freshly parsed BaseShareEntity straight through, or, with actionShareToken,
 * store it for a later actionShare or getShareData until clearPublicEntity drops it. Many entry
 * points only log their arguments.
 */
package com.lansaren.dimensionplus.browser;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.lansaren.android.log.RsLog;
import com.lansaren.android.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS和App交互
 */
@Keep
public class HybridBridge {

    public static final String JS_BRIDGE_NAME = "HybridBridgeLJ";
    private static final String TAG = "HybridBridge";
    /**
     * Bound to the main looper, so every Runnable given to runOnUi runs on the UI thread in the
     * order posted, not on the thread WebView uses for JavaScript interface calls.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Only assigned in the constructor after its null check, so it is never null afterward.
     */
    private BaseJsBridgeCallBack mBaseJsBridgeCallBack;
    /**
     * Last entity stored by actionShareToken; null before that and after clearPublicEntity.
     */
    private BaseShareEntity mBaseShareEntity;

    public HybridBridge(BaseJsBridgeCallBack baseJsBridgeCallBack) {
        if (baseJsBridgeCallBack == null) {
            throw new IllegalArgumentException("BaseJsBridgeCallBack must be not null!");
        }
        mBaseJsBridgeCallBack = baseJsBridgeCallBack;
    }

    /**
     * Not posted to the main thread because the string must go back to JavaScript at once, so the
     * callback's getStaticData runs on the calling thread.
     */
    @JavascriptInterface
    public String _getStaticData() {
        RsLog.logDefault("HybridBridge _getStaticData ");
        if (mBaseJsBridgeCallBack != null) {
            mBaseJsBridgeCallBack.getStaticData();
            return mBaseJsBridgeCallBack.getStaticData();
        }
        return "";
    }

    /**
     * Shares the stored entity, which is null unless actionShareToken has run since construction
     * or the last clearPublicEntity.
     */
    @JavascriptInterface
    public void actionShare() {
        runOnUi(() -> {
            RsLog.logDefault("HybridBridge actionShare ");
            if (mBaseJsBridgeCallBack != null) {
                mBaseJsBridgeCallBack.share(getShareData());
            }
        });
    }

    /**
     * Parses json into a BaseShareEntity, replaces the stored entity with it and shares it; token
     * only reaches the log. Parsing happens inside the posted task, so the stored entity changes
     * on the main thread.
     */
    @JavascriptInterface
    public void actionShareToken(String json, String token) {
        runOnUi(() -> {
            RsLog.logDefault("HybridBridge actionShareToken " + json + " " + token);
            mBaseShareEntity = JsonUtil.fromJson(json, BaseShareEntity.class);

            if (mBaseJsBridgeCallBack != null)
                mBaseJsBridgeCallBack.share(getShareData());
        });
    }

    /**
     * Shares the parsed entity without storing it, so a later actionShare still uses the earlier
     * stored one.
     */
    @JavascriptInterface
    public void actionShareWithString(String json) {
        runOnUi(() -> {
            RsLog.logDefault("HybridBridge actionShareWithString " + json);
            BaseShareEntity baseShareEntity = JsonUtil.fromJson(json, BaseShareEntity.class);
            if (mBaseJsBridgeCallBack != null) {
                mBaseJsBridgeCallBack.share(baseShareEntity);
            }
        });
    }

    @JavascriptInterface
    public void actionWithUrl(String url) {
        runOnUi(() -> {
            RsLog.logDefault("HybridBridge actionWithUrl " + url);
            if (mBaseJsBridgeCallBack != null) {
                mBaseJsBridgeCallBack.openUrl(url);
            }
        });
    }

    /**
     * Behaves as actionWithUrl; token only reaches the log.
     */
    @JavascriptInterface
    public void actionWithUrlToken(String url, String token) {
        runOnUi(() -> {
            RsLog.logDefault("HybridBridge actionWithUrlToken " + url + " " + token);
            if (mBaseJsBridgeCallBack != null) {
                mBaseJsBridgeCallBack.openUrl(url);
            }
        });
    }

    /**
     * Expects JSON such as {"actionUrl":"a","functionName":"f"}; optString turns a missing key
     * into an empty string, and invalid JSON is only logged. Unlike callAndBackfeed and
     * callAndListen, it calls the callback on the JavaScript thread rather than the main thread.
     */
    @JavascriptInterface
    public void callAndBack(String json) {
        RsLog.logDefault("HybridBridge callAndBack " + json);
        if (mBaseJsBridgeCallBack == null) return;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            mBaseJsBridgeCallBack.callAndBackInNative(jsonObject.optString("actionUrl")
                    , jsonObject.optString("functionName"));
        } catch (JSONException e) {
            log(Log.getStackTraceString(e));
        }
    }

    /**
     * Parses the same two keys as callAndBack, but on the main thread, and passes them to
     * callAndBackFeed.
     */
    @JavascriptInterface
    public void callAndBackfeed(String json) {
        RsLog.logDefault("HybridBridge callAndBackfeed " + json);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (mBaseJsBridgeCallBack == null) return;
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(json);
                    mBaseJsBridgeCallBack.callAndBackFeed(jsonObject.optString("actionUrl")
                            , jsonObject.optString("functionName"));
                } catch (JSONException e) {
                    log(Log.getStackTraceString(e));
                }
            }
        });

    }

    @JavascriptInterface
    public void callAndListen(String json) {
        RsLog.logDefault("HybridBridge callAndListen " + json);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (mBaseJsBridgeCallBack == null) return;
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(json);
                    mBaseJsBridgeCallBack.callAndListen(jsonObject.optString("actionUrl")
                            , jsonObject.optString("functionName"));
                } catch (JSONException e) {
                    log(Log.getStackTraceString(e));
                }
            }
        });
    }

    @JavascriptInterface
    public void changeTitleBarStyle(String style) {
        RsLog.logDefault("HybridBridge changeTitleBarStyle " + style);

    }

    /**
     * Not exposed to JavaScript. Afterward, actionShare and getShareData give null until
     * actionShareToken stores a new entity.
     */
    public void clearPublicEntity() {
        mBaseShareEntity = null;
    }

    /**
     * Passes the raw json string to the callback without parsing it.
     */
    @JavascriptInterface
    public void closeWeb(String json) {
        runOnUi(() -> {
            RsLog.logDefault("HybridBridge closeWeb " + json);
            if (mBaseJsBridgeCallBack != null) {
                mBaseJsBridgeCallBack.closeWeb(json);
            }
        });
    }

    @JavascriptInterface
    public void copyString(String text) {
        RsLog.logDefault("HybridBridge copyString " + text);
    }

    @Nullable
    public BaseShareEntity getShareData() {
        return mBaseShareEntity;
    }

    /**
     * Carries static data from the page to native code through onStaticData on the main thread;
     * _getStaticData is the reverse direction.
     */
    @JavascriptInterface
    public void getStaticData(String json) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (mBaseJsBridgeCallBack != null) {
                    mBaseJsBridgeCallBack.onStaticData(json);
                }
            }
        });
    }

    @JavascriptInterface
    public void getUserInfo(String json) {
        RsLog.logDefault("HybridBridge getUserInfo " + json);
    }

    /**
     * Also callable from JavaScript; the bridge's own JSON parse errors are routed through it.
     */
    @JavascriptInterface
    public void log(String content) {
        RsLog.logDefault("HybridBridgelog: " + content);
    }

    @JavascriptInterface
    public void openNaviAnimation(String show) {
        RsLog.logDefault("HybridBridge openNaviAnimation " + show);

    }

    /**
     * Always posts, even when already on the main thread, so the task runs after the current
     * message finishes rather than immediately.
     */
    public void runOnUi(Runnable runnable) {
        mHandler.post(runnable);
    }

    @JavascriptInterface
    public void saveImage(String json) {
        RsLog.logDefault("HybridBridge saveImage " + json);
    }

    @JavascriptInterface
    public void saveImageUrl(String json) {
        RsLog.logDefault("HybridBridge saveImageUrl " + json);
    }

    @JavascriptInterface
    public void setPageTitle(String title) {
        RsLog.logDefault("HybridBridge setPageTitle " + title);
    }

    @JavascriptInterface
    @Deprecated
    public void setRightButton(String content) {
        RsLog.logDefault("HybridBridge setRightButton " + content);
    }

    @JavascriptInterface
    public void setRightButton2(String content) {
        RsLog.logDefault("HybridBridge setRightButton2 " + content);
    }

    @JavascriptInterface
    public void setRightButtonToken(String content, String token) {
        RsLog.logDefault("HybridBridge setRightButtonToken " + content + " " + token);
    }

    @JavascriptInterface
    public void setShareConfig(String config) {
        RsLog.logDefault("HybridBridge setShareConfig " + config);
    }

    @JavascriptInterface
    public void setShareConfigWithString(String config) {
        RsLog.logDefault("HybridBridge setShareConfigWithString " + config);
    }
}
