/*
 * Page-view event of type "AppViewScreen", posted by the lifecycle callback when a page is created
 * or gets a new intent.
 */
package com.cydetec.common.dig.refer.event;

import androidx.annotation.NonNull;

public class PvEvent extends  Event{
    public static final String EVENT = "AppViewScreen";

    public PvEvent(String pid, String evtid) {
        super(pid, evtid);
    }

    @NonNull
    @Override
    public String getEventType() {
        return EVENT;
    }
}
