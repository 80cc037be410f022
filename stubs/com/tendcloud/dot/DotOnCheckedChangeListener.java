/* Stand-in for TalkingData's "dot" auto-tracking wrappers (com.talkingdata:sdk, not served): no tracking SDK is here, so the wrappers hand back the app's own listeners unchanged and the lifecycle hooks record nothing. */
package com.tendcloud.dot;

import android.widget.CompoundButton;

public class DotOnCheckedChangeListener {

    public static CompoundButton.OnCheckedChangeListener getOnCheckChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        return listener;
    }
}
