/*
 * Builds the crash trimming strategy from LJCrashManager's two limits, a repeat remover wrapped in
 * a middle-out fallback, and feeds it two synthetic stacks: one that repeats a two-frame loop and
 * one with no repeats.
 */
package com.ke.crashly.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** How a crash's stack is cut before the record is uploaded (the crash upload jobs rest on it), as LJCrashManager sets it up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashStackTrimmingTest {

    private final LJStackTraceTrimmingStrategy strategy = new LJMiddleOutFallbackStrategy(LJCrashManager.MAX_STACK_SIZE,
            new LJRemoveRepeatsStrategy(LJCrashManager.NUM_STACK_REPETITIONS_ALLOWED));

    private static StackTraceElement frame(String method, int line) {
        return new StackTraceElement("com.example.Scan", method, "Scan.java", line);
    }

    @Test
    public void aDeepRecursionKeepsTenRoundsOfItsLoopBetweenTheOuterFrames() {
        StackTraceElement[] stack = new StackTraceElement[2002];
        stack[0] = frame("top", 1);
        // Indexes 1 to 2000 alternate walk (odd) and visit (even), so 1000 identical walk/visit
        // rounds sit between top and main.
        for (int i = 1; i < 2001; i++) {
            stack[i] = i % 2 == 1 ? frame("walk", 10) : frame("visit", 20);
        }
        stack[2001] = frame("main", 30);

        StackTraceElement[] trimmed = strategy.getTrimmedStackTrace(stack);

        // Worked count: top, ten walk/visit rounds of two frames each, and main make 22; index 20
        // is the tenth round's visit and index 21 is main.
        assertEquals(1 + 2 * 10 + 1, trimmed.length);
        assertEquals(frame("top", 1), trimmed[0]);
        assertEquals(frame("visit", 20), trimmed[20]);
        assertEquals(frame("main", 30), trimmed[21]);
    }

    @Test
    public void aLongStackWithoutRepeatsKeepsItsFirstAndLastHalfLimit() {
        StackTraceElement[] stack = new StackTraceElement[2000];
        for (int i = 0; i < stack.length; i++) {
            stack[i] = frame("step", i);
        }

        StackTraceElement[] trimmed = strategy.getTrimmedStackTrace(stack);

        assertEquals(1024, trimmed.length);
        // 2000 distinct frames leave nothing to remove as repeats, so the fallback keeps indexes 0
        // to 511 and the last 512, 1488 to 1999; assertSame shows the kept elements are the
        // input's own objects.
        assertSame(stack[511], trimmed[511]);
        assertSame(stack[2000 - 512], trimmed[512]);
        assertSame(stack[1999], trimmed[1023]);
    }
}
