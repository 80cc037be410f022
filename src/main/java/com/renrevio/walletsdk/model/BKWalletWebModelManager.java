/*
 * Wraps two network calls from BKJFWalletRequest, a file download and a GET of the wallet scheme
 * URL, and passes their results to a caller-supplied BKWalletBZCallback. Each method builds an
 * anonymous callback that forwards events to bzCallback, in some cases after the parent callback's
 * own handling, and returns once the request is handed off. One instance is shared through
 * getInstance.
 */
package com.renrevio.walletsdk.model;

import android.content.Context;
import android.text.TextUtils;

import com.renrevio.walletsdk.basicnetwork.response.FileCallback;
import com.renrevio.walletsdk.basicnetwork.response.StringCallback;
import com.renrevio.walletsdk.common.net.BKJFWalletRequest;
import com.renrevio.walletsdk.common.net.IWalletConstantsUrl;
import com.renrevio.walletsdk.common.utils.BKJFWalletLog;
import com.renrevio.walletsdk.common.utils.BKJFWalletToast;
import com.renrevio.walletsdk.presenter.base.BKWalletBZCallback;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.File;

public class BKWalletWebModelManager {

    private static BKWalletWebModelManager sInstance;

    public static BKWalletWebModelManager getInstance() {
        AppMethodBeat.i(63576);
        if (sInstance == null) {
            synchronized (BKWalletWebModelManager.class) {
                if (sInstance == null) {
                    sInstance = new BKWalletWebModelManager();
                }
            }
        }
        BKWalletWebModelManager bkWalletWebModelManager = sInstance;
        AppMethodBeat.o(63576);
        return bkWalletWebModelManager;
    }

    public void downloadFile(Context context, String url, Object tagObject, String downLoadPath, String filename, final BKWalletBZCallback bzCallback) {
        AppMethodBeat.i(63590);
        // A null or empty url ends the call here without touching bzCallback, so the caller gets
        // no success or completion event in that case.
        if (TextUtils.isEmpty(url)) {
            AppMethodBeat.o(63590);
            return;
        }
        // downLoadPath and filename go to FileCallback's constructor. Only progress, completion
        // and success are overridden here, so bzCallback receives no error event from this
        // download.
        BKJFWalletRequest.downloadFile(context, url, tagObject, new FileCallback(downLoadPath, filename) {

            @Override
            public void downloadProgress(long currentSize, long totalSize, float progress, long downloadId) {
                AppMethodBeat.i(72455);
                super.downloadProgress(currentSize, totalSize, progress, downloadId);
                // Progress is only logged, not forwarded to bzCallback.
                BKJFWalletLog.e("下载进度:", progress + "");
                AppMethodBeat.o(72455);
            }

            @Override
            public void onCompleted(Object tagObject) {
                AppMethodBeat.i(72460);
                super.onCompleted(tagObject);
                bzCallback.onCompleted(tagObject);
                AppMethodBeat.o(72460);
            }

            @Override
            public void onSuccess(File result, Object tagObject) {
                AppMethodBeat.i(72445);
                // Shows a toast saying the image was saved, then hands the File to bzCallback.
                // Unlike the other overrides, it does not call super first.
                BKJFWalletToast.showToast("保存图片成功");
                bzCallback.onSuccess(result, tagObject);
                AppMethodBeat.o(72445);
            }
        });
        AppMethodBeat.o(63590);
    }

    public void getWalletSchemeUrl(Context context, Object tagObject, final BKWalletBZCallback bzCallback) {
        AppMethodBeat.i(63582);
        // The fourth argument is null. bzCallback is used in all three overrides with no null
        // check, so a caller must pass one.
        BKJFWalletRequest.get(context, IWalletConstantsUrl.WALLET_SCHEME_URL, tagObject, null, new StringCallback() {

            @Override
            public void onSuccess(String result, Object tagObject) {
                AppMethodBeat.i(74794);
                bzCallback.onSuccess(result, tagObject);
                AppMethodBeat.o(74794);
            }

            @Override
            public void onError(Object tagObject, int errorCode, String msg, String errorMsg) {
                AppMethodBeat.i(74801);
                // super runs before forwarding, so the parent StringCallback handles the error
                // first and the caller then sees the same code and messages.
                super.onError(tagObject, errorCode, msg, errorMsg);
                bzCallback.onError(tagObject, errorCode, msg, errorMsg);
                AppMethodBeat.o(74801);
            }

            @Override
            public void onCompleted(Object tagObject) {
                AppMethodBeat.i(74808);
                super.onCompleted(tagObject);
                bzCallback.onCompleted(tagObject);
                AppMethodBeat.o(74808);
            }
        });
        AppMethodBeat.o(63582);
    }
}
