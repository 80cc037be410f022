package com.cydetec.common.dig.refer.evtid;

/**
 * Event ids of the page-view events DigLifecycleCallback posts.
 */
public final class PvEvt {

    /**
     * An activity was created.
     */
    public static final String PV_ON_CREATE = "pv_on_create";

    /**
     * An existing activity received a new intent.
     */
    public static final String PV_ON_NEW_INTENT = "pv_on_new_intent";

    private PvEvt() {
    }
}
