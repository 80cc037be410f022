/*
 * Shortens a stack trace by dropping runs of frames that repeat back to back, as deep recursion
 * produces. trimRepeats walks the frames once and keeps a map from each frame to the last index
 * where it was seen. When a frame recurs and the frames since that index repeat at once, the whole
 * run is either copied again or skipped, depending on how many copies have been kept.
 * getTrimmedStackTrace hands back the original array unless trimming made it shorter.
 */
package com.ke.crashly.crash;

import java.util.HashMap;
import java.util.Map;

/**
 * Collapses repeated runs of frames (deep recursion): a run of frames that repeats back to back
 * is kept at most maxRepetitions times.
 */
public class LJRemoveRepeatsStrategy implements LJStackTraceTrimmingStrategy {

    /**
     * Number of copies of a repeating run that are kept. The default of 1 keeps only the first
     * copy, and 0 or less behaves like 1 because the count starts at 1.
     */
    private final int maxRepetitions;

    public LJRemoveRepeatsStrategy() {
        this(1);
    }

    public LJRemoveRepeatsStrategy(int maxRepetitions) {
        this.maxRepetitions = maxRepetitions;
    }

    @Override
    public StackTraceElement[] getTrimmedStackTrace(StackTraceElement[] stackTrace) {
        StackTraceElement[] trimmed = trimRepeats(stackTrace, maxRepetitions);
        // When nothing was removed, the caller gets the very same array back rather than a copy.
        return trimmed.length < stackTrace.length ? trimmed : stackTrace;
    }

    private static StackTraceElement[] trimRepeats(StackTraceElement[] stacktrace, int maxRepetitions) {
        Map<StackTraceElement, Integer> lastIndex = new HashMap<>();
        StackTraceElement[] out = new StackTraceElement[stacktrace.length];
        int outCount = 0;
        // Copies of the current run kept so far. The first occurrence counts as one, and any frame
        // that does not start a repeat resets the count.
        int repeats = 1;
        int i = 0;
        while (i < stacktrace.length) {
            StackTraceElement current = stacktrace[i];
            Integer previous = lastIndex.get(current);
            // Example with A B A B A B C and a limit of 1: A and B are kept. At i=2, A was last
            // seen at 0 and frames 0..1 match 2..3, so that run is skipped and i becomes 4. A now
            // maps to 2 and 2..3 matches 4..5, so that run is skipped too. C is kept, giving A B
            // C.
            if (previous != null && isRepeatingSequence(stacktrace, previous, i)) {
                // frames previous..i-1 repeat at i..i+length-1
                int length = i - previous;
                if (repeats < maxRepetitions) {
                    System.arraycopy(stacktrace, i, out, outCount, length);
                    outCount += length;
                    repeats++;
                }
                // Moving each frame's index to the copy just passed makes the next check compare
                // against the adjacent copy, so only back-to-back repeats match.
                for (int k = 0; k < length; k++) {
                    lastIndex.put(stacktrace[i + k], i + k);
                }
                i += length;
            } else {
                repeats = 1;
                out[outCount++] = current;
                lastIndex.put(current, i);
                i++;
            }
        }
        StackTraceElement[] result = new StackTraceElement[outCount];
        System.arraycopy(out, 0, result, 0, outCount);
        return result;
    }

    private static boolean isRepeatingSequence(StackTraceElement[] stacktrace, int previousIndex, int currentIndex) {
        int length = currentIndex - previousIndex;
        // A run that would reach past the end cannot repeat in full, so a trailing partial copy is
        // kept frame by frame by the caller's else branch.
        if (length <= 0 || currentIndex + length > stacktrace.length) {
            return false;
        }
        for (int k = 0; k < length; k++) {
            if (!stacktrace[previousIndex + k].equals(stacktrace[currentIndex + k])) {
                return false;
            }
        }
        return true;
    }
}
