/*
 * Exposes two static entry points, startNative and stopNative, whose bodies are native; the static
 * initializer calls StubApp.interface11 before either can run.
 */
package com.ke.riskplatform;

import sulpnoisnemid.eeslaer.moc.StubApp;

public final class ModuleSupportClass {
    // Registers the native implementations of this class's methods.
    static {
        StubApp.interface11(33136);
    }
    /**
     * The constructor keeps no state, because every other member is static.
     */
    public ModuleSupportClass() {
    }

    public static native void startNative();

    public static native void stopNative();
}
