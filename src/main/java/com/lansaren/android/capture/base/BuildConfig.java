package com.lansaren.android.capture.base;

public final class BuildConfig {
}
