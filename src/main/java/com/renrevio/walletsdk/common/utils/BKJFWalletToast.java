/*
 * Shows a short toast with the application context held by BKJFWalletAppInfo, callable from any
 * thread through ThreadUtil.
 */
package com.renrevio.walletsdk.common.utils;

import android.content.Context;
import android.widget.Toast;

import com.renrevio.walletsdk.basicnetwork.utils.ThreadUtil;
import com.renrevio.walletsdk.common.info.BKJFWalletAppInfo;

/**
 * Short toasts of the wallet SDK (application context from BKJFWalletAppInfo).
 */
public class BKJFWalletToast {

    public static void showToast(final String msg) {
        final Context context = BKJFWalletAppInfo.getContext();
        // Nothing shows before BKJFWalletAppInfo has a context, or for an empty message.
        if (context == null || BKWalletStringUtils.isEmpty(msg)) return;
        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
