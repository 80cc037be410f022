/* Stand-in for TalkingData's "dot" auto-tracking wrappers (com.talkingdata:sdk, not served): no tracking SDK is here, so the wrappers hand back the app's own listeners unchanged and the lifecycle hooks record nothing. */
package com.tendcloud.dot;

import android.widget.AdapterView;

public class DotOnItemClickListener {

    public static AdapterView.OnItemClickListener getDotOnItemClickListener(AdapterView.OnItemClickListener listener) {
        return listener;
    }
}
