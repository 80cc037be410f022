/*
 * Event of type "Click", which PageClient's filter lets through as a click.
 */
package com.cydetec.common.dig.refer.event;

import androidx.annotation.NonNull;

public class ClickEvent extends Event {
    public static final String EVENT = "Click";
    public ClickEvent(String pid, String evtid) {
        super(pid, evtid);
    }

    @NonNull
    @Override
    public String getEventType() {
        return EVENT;
    }
}
