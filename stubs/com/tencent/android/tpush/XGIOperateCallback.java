/*
 * Stand-in for the Tencent TPNS push SDK (com.tencent.android.tpush), which no registry serves.
 * Only the members the app calls. No push service runs here: operations report nothing back.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
