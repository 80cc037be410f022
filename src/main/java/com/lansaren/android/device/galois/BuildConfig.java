package com.lansaren.android.device.galois;

public final class BuildConfig {
}
