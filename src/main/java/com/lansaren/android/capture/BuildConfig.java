package com.lansaren.android.capture;

public final class BuildConfig {
}
