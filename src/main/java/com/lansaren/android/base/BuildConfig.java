package com.lansaren.android.base;

/**
 * Build flags of the base module, for the app build: not the capture SDK build, not a shadow
 * plugin. SHOULD_GEN_STRAIGHT_OUT is the default of PoincareCollectConfigModel.shouldGenStraightOut.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final boolean IS_CAPTURE_SDK = false;
    public static final boolean IS_SHADOW_PLUGIN = false;
    public static final Boolean SHOULD_GEN_STRAIGHT_OUT = false;
}
