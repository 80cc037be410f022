/*
 * Forwards the three outcomes of a wallet business call to the view passed at construction:
 * success with data of type A, error with code, message and tag, and completion. It does nothing
 * when that view is null.
 */
package com.renrevio.walletsdk.presenter.base;

import com.renrevio.walletsdk.contract.IBKWalletBaseView;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class BKWalletBZCallback<A, T extends IBKWalletBaseView> {

    /**
     * Set once in the constructor and never reassigned here, so a null view turns every callback
     * into a no-op.
     */
    private T mView;


    /**
     * 构造方法
     *
     * @param view 回调的视图
     */
    public BKWalletBZCallback(T view) {
        this.mView = view;
    }

    /**
     * 业务执行完成
     */
    public void onCompleted(Object requestParameter) {
        AppMethodBeat.i(85467);
        if (mView != null)
            mView.onCompleted(requestParameter);
        AppMethodBeat.o(85467);
    }

    public void onError(Object requestParameter, int responseErrorCode, String responseErrorInfo, String tag) {
        AppMethodBeat.i(85460);
        if (mView != null)
            mView.onError(requestParameter, responseErrorCode, responseErrorInfo, tag);
        AppMethodBeat.o(85460);
    }

    /**
     * 执行成功响应
     */
    public void onSuccess(A data, Object requestParameter) {
        AppMethodBeat.i(85452);
        if (mView != null) {
            mView.onSuccess(data, requestParameter);
        }
        AppMethodBeat.o(85452);
    }
}
