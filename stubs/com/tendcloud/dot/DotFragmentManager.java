/* Stand-in for TalkingData's "dot" auto-tracking wrappers (com.talkingdata:sdk, not served): no tracking SDK is here, so the wrappers hand back the app's own listeners unchanged and the lifecycle hooks record nothing. */
package com.tendcloud.dot;

import android.os.Bundle;
import android.view.View;

public class DotFragmentManager {

    public static void onViewCreated(Object fragment, View view, Bundle savedInstanceState) {
    }

    public static void onVisibilityChangedToUser(Object fragment, boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
    }
}
