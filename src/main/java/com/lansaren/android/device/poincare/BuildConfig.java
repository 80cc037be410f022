package com.lansaren.android.device.poincare;

public final class BuildConfig {
}
