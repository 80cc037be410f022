package com.lansaren.android.capture.tool;

public final class BuildConfig {
}
