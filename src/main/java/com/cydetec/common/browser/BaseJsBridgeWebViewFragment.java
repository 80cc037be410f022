/*
 * Attaches a JavaScript bridge object to the web view under the name HybridBridgeLJ, building it
 * lazily from the subclass's delegate or, failing that, its legacy handler. onUrlChanged creates
 * the wrapper and attaches it for the current URL. onPageStarted re-checks on each page start and
 * removes the interface when domain checking is on and the URL fails the whitelist. Domain
 * checking stays off unless a subclass overrides isDomainCheckEnabled.
 */
package com.cydetec.common.browser;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;

import com.cydetec.common.browser.util.LogUtil;
import com.cydetec.common.browser.util.UrlWhitelistChecker;

public abstract class BaseJsBridgeWebViewFragment extends BaseWebViewFragment {
    public static final String TAG = BaseJsBridgeWebViewFragment.class.getSimpleName();
    protected JsBridgeWrapper jsBridge;

    @Override
    protected void onUrlChanged() {
        if (jsBridge == null) {
            JsBridgeDelegate bridgeDelegate = getBridgeDelegate();
            JsBridgeHandler legacyHandler = getLegacyBridgeHandler();
            // With neither source there is nothing to attach, and jsBridge stays null, so
            // onPageStarted also skips adding it.
            if (bridgeDelegate == null && legacyHandler == null) {
                return;
            }

            // The delegate wins over the legacy handler when a subclass supplies both.
            if (bridgeDelegate != null) {
                jsBridge = new JsBridgeWrapper(bridgeDelegate);
            } else {
                jsBridge = new JsBridgeWrapper(legacyHandler);
            }
        }
        // Falls back to the initial URL so the whitelist check has a URL before any navigation has
        // set one.
        if (TextUtils.isEmpty(currentUrl)) {
            currentUrl = getInitialUrl();
        }
        //若需要白名单
        if (isDomainCheckEnabled() && !UrlWhitelistChecker.isWhitelisted(currentUrl)) {
            if (isDomainCheckEnabled()) {
                LogUtil.e(TAG, "JS桥注册失败:url域名白名单校验失败!");
            }
        } else {
            addJavascriptInterface(jsBridge, "HybridBridgeLJ");
        }
    }

    @Override
    protected void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (isDomainCheckEnabled() && !UrlWhitelistChecker.isWhitelisted(url)) {
            view.removeJavascriptInterface("HybridBridgeLJ");
        } else if (jsBridge != null) {
            addJavascriptInterface(jsBridge, "HybridBridgeLJ");
        }
    }

    /**
     * The default false means every URL gets the bridge without a whitelist lookup.
     */
    protected boolean isDomainCheckEnabled() {
        return false;
    }

    @Deprecated
    protected abstract JsBridgeHandler getLegacyBridgeHandler();

    protected JsBridgeDelegate getBridgeDelegate() {
       return null;
    }
}
