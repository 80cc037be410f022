/*
 * GatherRiskDataCallBack that stores the key, type and params of one request in final fields at
 * construction. Its native onGathered then has that request context when the four result strings
 * arrive. ModuleSupportClass$1$1 keeps a reference back to an instance of this class.
 */
package com.ke.riskplatform;

import java.util.Map;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class ModuleSupportClass$1 implements GatherRiskDataCallBack {
    public final String key;
    public final String type;
    /**
     * A raw Map, so entry types are not checked at compile time and readers must cast values.
     */
    public final Map params;

    public ModuleSupportClass$1(final String key, final String type, final Map params) {
        this.key = key;
        this.type = type;
        this.params = params;
    }

    @Override
    public native void onGathered(final String p0, final String p1, final String p2, final String p3);

    static {
        StubApp.interface11(33133);
    }
}
