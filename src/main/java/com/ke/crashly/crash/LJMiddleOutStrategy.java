/*
 * Trims a stack trace to a fixed frame count by keeping frames from both ends and dropping the
 * middle. LJTrimmedThrowableData applies it to each level of a cause chain.
 */
package com.ke.crashly.crash;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class LJMiddleOutStrategy implements LJStackTraceTrimmingStrategy {
    private final int trimmedSize;

    public LJMiddleOutStrategy(int trimmedSize) {
        this.trimmedSize = trimmedSize;
    }

    @Override
    public StackTraceElement[] getTrimmedStackTrace(StackTraceElement[] stackTrace) {
        AppMethodBeat.i(40300);
        // A trace at or under the limit is returned as the same array, not a copy.
        if (stackTrace.length <= this.trimmedSize) {
            AppMethodBeat.o(40300);
            return stackTrace;
        } else {
            // Odd sizes favour the front. With trimmedSize 5 and a 12-frame trace, frames 0-2 and
            // 10-11 are kept.
            int backSize = this.trimmedSize / 2;
            int frontSize = this.trimmedSize - backSize;
            StackTraceElement[] result = new StackTraceElement[this.trimmedSize];
            System.arraycopy(stackTrace, 0, result, 0, frontSize);
            System.arraycopy(stackTrace, stackTrace.length - backSize, result, frontSize, backSize);
            AppMethodBeat.o(40300);
            return result;
        }
    }
}
