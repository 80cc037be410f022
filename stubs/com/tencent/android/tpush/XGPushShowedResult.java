/*
 * Stand-in for the Tencent TPNS push SDK (com.tencent.android.tpush), which no registry serves.
 * Only the members the app calls. No push service runs here: operations report nothing back.
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {

    private String customContent;

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushShowedResult{customContent=" + customContent + "}";
    }
}
