/*
 * Builds a one-line debug message about a transition between two stack frames, with from and to
 * appending to the same builder in call order, and logs it when dump is called.
 */
package com.cydetec.sdk.analytics.internal.appstate.lifecycle;

import androidx.annotation.NonNull;

import com.cydetec.sdk.analytics.utils.LJAnalyticsLog;

public class ActivityStateDebugger {
    private static final String TAG = "ActivityStateDebugger";
    private StringBuilder mBuilder;

    public ActivityStateDebugger(String logStr) {
        mBuilder = new StringBuilder(logStr);
    }

    public void dump() {
        LJAnalyticsLog.d(TAG, mBuilder.toString());
    }

    public ActivityStateDebugger from(@NonNull ActivityStateStackFrame StateInfoBean) {
        mBuilder.append(": from ").append(StateInfoBean.toString());
        return this;
    }

    public ActivityStateDebugger to(@NonNull ActivityStateStackFrame StateInfoBean) {
        mBuilder.append(" to ").append(StateInfoBean.toString());
        return this;
    }
}
