/*
 * Nested GatherRiskDataCallBack whose native onGathered holds a link to the enclosing
 * ModuleSupportClass$1, so it can reach that object's key, type and params alongside the four
 * result strings.
 */
package com.ke.riskplatform;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class ModuleSupportClass$1$1 implements GatherRiskDataCallBack {
    /**
     * Final, so the link to the outer callback is fixed at construction.
     */
    public final ModuleSupportClass$1 parentCallback;

    public ModuleSupportClass$1$1(final ModuleSupportClass$1 parentCallback) {
        this.parentCallback = parentCallback;
    }

    @Override
    public native void onGathered(final String p0, final String p1, final String p2, final String p3);

    static {
        StubApp.interface11(33132);
    }
}
