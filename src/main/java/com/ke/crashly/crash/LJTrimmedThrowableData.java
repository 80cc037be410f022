/*
 * Captures a throwable's message, class name and trimmed stack trace as plain fields, and recurses
 * into its cause chain to build a linked list of snapshots. The two-argument constructor builds
 * the top node and starts the recursion with a depth budget of 7. A failure while recursing is
 * logged and leaves cause null, so the levels already captured still survive.
 */
package com.ke.crashly.crash;

import com.ke.crashly.LJCLog;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class LJTrimmedThrowableData {
    public String localizedMessage;
    public String className;
    public StackTraceElement[] stacktrace;
    public LJTrimmedThrowableData cause;
    public LJTrimmedThrowableData(Throwable throwable, LJStackTraceTrimmingStrategy trimmingStrategy) {
        AppMethodBeat.i(40710);
        this.localizedMessage = throwable.getLocalizedMessage();
        this.className = throwable.getClass().getName();

        // Each level is trimmed on its own by the strategy, so every node's trace is capped
        // separately. The strategy must be non-null.
        this.stacktrace = trimmingStrategy.getTrimmedStackTrace(throwable.getStackTrace());
        try {
            //最深多少层
            final Throwable innerThrowable = throwable.getCause();
            // Budget 7 gives cause nodes with budgets 7 down to 0, which is at most eight causes
            // below the top. The cap also stops a cyclic cause chain from recursing forever.
            this.cause = innerThrowable == null ? null : new LJTrimmedThrowableData(innerThrowable, trimmingStrategy,7);
        }catch (Throwable throwable2) {
            LJCLog.w("LJTrimmedThrowableData e:" + throwable2.toString());
        }
        AppMethodBeat.o(40710);
    }

    public LJTrimmedThrowableData(Throwable throwable, LJStackTraceTrimmingStrategy trimmingStrategy, int maxDepth) {
        AppMethodBeat.i(40733);
        // A null throwable leaves every field null, producing an empty node.
        if (throwable == null) {
            AppMethodBeat.o(40733);
        } else {
            this.localizedMessage = throwable.getLocalizedMessage();
            this.className = throwable.getClass().getName();
            this.stacktrace = trimmingStrategy.getTrimmedStackTrace(throwable.getStackTrace());
            // At budget 0 the chain is cut here even if the throwable has further causes.
            if (maxDepth > 0) {
                try {
                    //下个嵌套层级
                    final Throwable innerThrowable = throwable.getCause();
                    this.cause = innerThrowable == null ? null : new LJTrimmedThrowableData(innerThrowable, trimmingStrategy, maxDepth - 1);
                }catch (Throwable throwable2) {
                    LJCLog.w("LJTrimmedThrowableData e:" + throwable2.toString());
                }
            } else {
                this.cause = null;
            }
            AppMethodBeat.o(40733);
        }

    }
}
