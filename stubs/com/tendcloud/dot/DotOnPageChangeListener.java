/* Stand-in for TalkingData's "dot" auto-tracking wrappers (com.talkingdata:sdk, not served): no tracking SDK is here, so the wrappers hand back the app's own listeners unchanged and the lifecycle hooks record nothing. */
package com.tendcloud.dot;

public class DotOnPageChangeListener {

    /** The pager is any ViewPager; the page-change listener comes back unchanged. */
    public static <T> T getDotOnPageChangeListener(Object viewPager, T listener) {
        return listener;
    }
}
