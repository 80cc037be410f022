/*
 * Tracks the most recently resumed activity by storing its canonical class name in a static field,
 * which any caller can read. A page-event callback updates the field on each resume.
 */
package com.ke.non_fatal_error;

import android.app.Activity;

import com.ke.httpserver.event.LJQPageEventListener;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class CurrentPageListener implements LJQPageEventListener {

    public static String sTaskTopActivityName;

    @Override
    public void onAppExit(boolean isForeground) {
    }

    @Override
    public void onPageStateChanged(Activity activity, String state) {
        AppMethodBeat.i(109548);
        // Other states are ignored, so the name stays set after the activity pauses or stops.
        if ("OnResumed".equals(state)) {
            sTaskTopActivityName = activity.getClass().getCanonicalName();
        }
        AppMethodBeat.o(109548);
    }

}
