package com.lansaren.android.device.pan;

public final class BuildConfig {}
