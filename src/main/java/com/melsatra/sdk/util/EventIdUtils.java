/*
 * Issues event ids 1, 2, 3 and so on from one atomic counter, so concurrent callers each get their
 * own id.
 */
package com.melsatra.sdk.util;

import java.util.concurrent.atomic.AtomicInteger;

public class EventIdUtils {

    private static AtomicInteger sEventId = new AtomicInteger(0);

    public static int getEventId() {
        return sEventId.incrementAndGet();
    }

}
