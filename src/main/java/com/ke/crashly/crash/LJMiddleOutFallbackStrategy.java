/*
 * Trims a stack trace to at most maximumStackSize frames: a trace already short enough is returned
 * unchanged, otherwise the given strategies are tried and a middle-out trim is the last resort.
 */
package com.ke.crashly.crash;

/**
 * Applies the given strategies in turn until the stack fits maximumStackSize frames; if it
 * still does not, keeps the first and last frames (LJMiddleOutStrategy).
 */
public class LJMiddleOutFallbackStrategy implements LJStackTraceTrimmingStrategy {

    private final int maximumStackSize;
    private final LJStackTraceTrimmingStrategy[] trimmingStrategies;
    private final LJMiddleOutStrategy middleOutStrategy;

    public LJMiddleOutFallbackStrategy(int maximumStackSize, LJStackTraceTrimmingStrategy... strategies) {
        this.maximumStackSize = maximumStackSize;
        this.trimmingStrategies = strategies;
        this.middleOutStrategy = new LJMiddleOutStrategy(maximumStackSize);
    }

    @Override
    public StackTraceElement[] getTrimmedStackTrace(StackTraceElement[] stacktrace) {
        if (stacktrace.length <= maximumStackSize) {
            return stacktrace;
        }
        StackTraceElement[] trimmed = stacktrace;
        for (LJStackTraceTrimmingStrategy strategy : trimmingStrategies) {
            if (trimmed.length <= maximumStackSize) {
                break;
            }
            // Each strategy gets the original trace, not the previous result, and the loop stops
            // at the first result that fits: with a limit of 5 and 10 frames, A giving 8 then B
            // giving 4 returns B's 4.
            trimmed = strategy.getTrimmedStackTrace(stacktrace);
        }
        if (trimmed.length > maximumStackSize) {
            trimmed = middleOutStrategy.getTrimmedStackTrace(trimmed);
        }
        return trimmed;
    }
}
