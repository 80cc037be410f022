/*
 * BKJFWalletService is a lazily created singleton for opening wallet screens. Pages open only when
 * a wallet token is stored. Type 257 launches a native activity by class name; other types, in the
 * overload that takes a listener, are turned into a scheme and sent through
 * openWalletWithSchemeUrl. That method registers the listener, parses the scheme into start data
 * and opens the web view activity for a result, or reports a token failure. finishWallet drops the
 * instance and clears the stored configuration.
 */
package com.renrevio.walletsdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renrevio.walletsdk.activity.BKWalletWebViewActivity;
import com.renrevio.walletsdk.common.info.BKJFWalletConfigStore;
import com.renrevio.walletsdk.common.listener.BKCompletionListener;
import com.renrevio.walletsdk.common.listener.BKSchemeHandlerListener;
import com.renrevio.walletsdk.common.utils.BKJFWalletBusinessUtils;
import com.renrevio.walletsdk.common.utils.BKJFWalletLog;
import com.renrevio.walletsdk.contract.BKWalletBusiness;
import com.renrevio.walletsdk.contract.BKWalletListenerHelper;
import com.renrevio.walletsdk.model.BKWalletStartData;
import com.renrevio.walletsdk.utils.WalletUtils;

/**
 * 用户需要调用的service
 */


public class BKJFWalletService {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile BKJFWalletService mInstance;
    /**
     * Resolved only when launched; if no such activity exists, startActivity throws and
     * startNativeHome logs the error.
     */
    private static final String WALLET_HOME_PAGE = "com.renrevio.walletsdk.nav.activity.WalletHomeActivity";
    private String TAG = getClass().getSimpleName();

    private BKJFWalletService() {

    }

    public static BKJFWalletService getInstance() {
        if (mInstance == null) {
            synchronized (BKJFWalletService.class) {
                if (mInstance == null) {
                    mInstance = new BKJFWalletService();
                }
            }
        }
        return mInstance;
    }

    /**
     * 结束钱包，清空配置
     *
     * @param context
     */
    public void finishWallet(Context context) {

        // The next getInstance call builds a new object; the cleared store is also where the start
        // methods read the token.
        mInstance = null;
        BKJFWalletConfigStore.getInstance(context).clear();

    }

    /**
     * 启动钱包页面
     *
     * @param context 上下文
     * @param type    钱包页面类型，257 为免密页面
     */
    public void startWallet(Activity context, int type) {
        // This overload has no listener, so types other than 257 do nothing.
        if (context == null) {
            return;
        }
        //获取token后才可以打开其他页面
        if (!TextUtils.isEmpty(BKJFWalletConfigStore.getInstance(context).getWalletToken())) {
            if (type == 257) {
                //免密页面为原生页面
                startNativeHome(context);
            }
        }
    }


    public void startWallet(Activity context, int type, BKCompletionListener listener) {
        if (context == null) {
            return;
        }
        //获取token后才可以打开其他页面
        if (!TextUtils.isEmpty(BKJFWalletConfigStore.getInstance(context).getWalletToken())) {

            if (type == 257) {
                //免密页面为原生页面
                startNativeHome(context);
            } else {
                // Only this overload routes non-257 types to the web flow, passing the caller's
                // listener along.
                parseType(context, type, listener);
            }
        }
    }

    /*===============内部方法===============*/

    private void startNativeHome(Activity ac) {

        try {
            Intent intent = new Intent();
            ComponentName cn = new ComponentName(ac, WALLET_HOME_PAGE);
            intent.setComponent(cn);
            ac.startActivity(intent);
        } catch (Exception e) {
            BKJFWalletLog.e("启动原生页面异常");
        }
    }

    private void parseType(Activity context, int type, BKCompletionListener listener) {

        // The type becomes a short link, then a scheme URL, with null as the second argument.
        String scheme = WalletUtils.getSchemeURl(WalletUtils.getShortLinkUrl(type), null);

        openWalletWithSchemeUrl(context, scheme, listener);
    }

    /**
     * 移除listener
     *
     * @param listener
     * @return
     */
    public BKCompletionListener removeListener(BKCompletionListener listener) {

        return BKWalletListenerHelper.getInstance().removeBKCompletionListener(listener);
    }


    /**
     * 注册外部scheme代理
     *
     * @param listener
     */
    public void setBKSchemeHandlerListener(BKSchemeHandlerListener listener) {
        // Same registration as openSchemeWithCompletionHandler.
        BKWalletListenerHelper.getInstance().addBKSchemeHandlerListener(listener);
    }

    /**
     * 注册外部scheme代理
     */
    public void openSchemeWithCompletionHandler(BKSchemeHandlerListener listener) {
        BKWalletListenerHelper.getInstance().addBKSchemeHandlerListener(listener);
    }

    /**
     * 通过scheme进入钱包（外部接受回调，方式不确定）
     *
     * @param urlScheme 固定scheme
     */
    public void openWalletWithSchemeUrl(Activity activity, String urlScheme) {
        // A null listener is passed to the helper's add call.
        openWalletWithSchemeUrl(activity, urlScheme, null);
    }


    /**
     * 通过scheme进入钱包（外部接受回调，方式不确定）
     *
     * @param urlScheme // *.*?*=*,*=*,*=*
     */
    public void openWalletWithSchemeUrl(Activity activity, String urlScheme,
                                        BKCompletionListener listener) {
        //记录传入的外部scheme

        BKJFWalletBusinessUtils.collectForLog(activity, "appToSdk", "",
                "", urlScheme);

        // Registered before the token check, so the listener is added even when the token-failure
        // path runs.
        BKWalletListenerHelper.getInstance().addBKCompletionListener(listener);

        BKWalletStartData startData = WalletUtils.buildStartData(urlScheme);

        //获取token后才可以打开其他页面
        if (!TextUtils.isEmpty(BKJFWalletConfigStore.getInstance(activity).getWalletToken())) {
            // Stores the helper's current listener id in the start data sent to the web view
            // activity.
            startData.currentListenerId = BKWalletListenerHelper.getInstance()
                    .getCurrentBKCompletionListenerId();
            // Navigation settings are written only when the scheme supplied them; an empty close
            // type is skipped.
            if (startData.navType != null)
                BKJFWalletBusinessUtils.setNavType(startData.navType, activity);
            if (startData.navCloseType != null && !startData.navCloseType.isEmpty()) {
                BKJFWalletBusinessUtils.setNavCloseType(startData.navCloseType, activity);
            }

            BKWalletWebViewActivity.actionStartForResult(activity, startData);
        } else {

            // Without a token, only the url "walletCashierPay" still opens the page; any other
            // url, or a null url, reports a token failure.
            if (startData.url != null && startData.url.equals("walletCashierPay")) {
                startData.currentListenerId = BKWalletListenerHelper.getInstance()
                        .getCurrentBKCompletionListenerId();

                if (startData.navType != null)
                    BKJFWalletBusinessUtils.setNavType(startData.navType, activity);
                if (startData.navCloseType != null && !startData.navCloseType.isEmpty()) {
                    BKJFWalletBusinessUtils.setNavCloseType(startData.navCloseType, activity);
                }

                BKWalletWebViewActivity.actionStartForResult(activity, startData);
            } else {
                // Reports to the listener passed in, which may be null when called from the
                // two-argument overload.
                BKWalletBusiness.sendTokenFailedSchemeListener(listener);
            }

        }
    }


}
