/*
 * Stand-in for the Tencent TPNS push SDK (com.tencent.android.tpush), which no registry serves.
 * Only the members the app calls. No push service runs here: operations report nothing back.
 */
package com.tencent.android.tpush;

import android.content.Context;

import java.util.Set;

public class XGPushManager {

    public enum AccountType {
        CUSTOM(0);

        public final int value;

        AccountType(int value) {
            this.value = value;
        }
    }

    /**
     * Without the push service the request cannot complete; the callback is not called.
     */
    public static void clearAndAppendAccount(Context context, String account, int accountType, XGIOperateCallback callback) {
    }

    public static void upsertAccounts(Context context, String account) {
    }

    public static void clearAccounts(Context context) {
    }

    public static void clearAndAppendTags(Context context, String operateName, Set<String> tags) {
    }

    public static void delTags(Context context, String operateName, Set<String> tags) {
    }
}
