/*
 * Stateless GatherRiskDataCallBack: with no fields, its native onGathered has only the four
 * strings passed in and static state to work with.
 */
package com.ke.riskplatform;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class ModuleSupportClass$2 implements GatherRiskDataCallBack {
    static {
        StubApp.interface11(33134);
    }
    @Override
    public native void onGathered(final String p0, final String p1, final String p2, final String p3);

}
