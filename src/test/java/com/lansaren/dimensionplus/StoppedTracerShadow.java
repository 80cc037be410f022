package com.lansaren.dimensionplus;

import com.tencent.matrix.trace.core.AppMethodBeat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Matrix's method tracer stays stopped, as the tests' clock is the main looper's: the tracer's first call starts a clock
 * thread that loops on SystemClock.sleep(5), which on Robolectric's paused clock moves the clock on instead of waiting,
 * as fast as the machine's load lets that thread run (seconds between two taps on a busy machine). The tests' waits move
 * the clock instead (StartedApp.waitUntil, tap).
 */
@Implements(value = AppMethodBeat.class, isInAndroidSdk = false)
public class StoppedTracerShadow {

    @Implementation
    protected static void i(int methodId) {
    }

    @Implementation
    protected static void o(int methodId) {
    }
}
