/*
 * Stand-in for the Tencent TPNS push SDK (com.tencent.android.tpush), which no registry serves.
 * Only the members the app calls. No push service runs here: operations report nothing back.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {

    private String title;
    private String content;
    private String customContent;

    @Override
    public String toString() {
        return "XGPushTextMessage{title=" + title + ", content=" + content + ", customContent=" + customContent + "}";
    }
}
