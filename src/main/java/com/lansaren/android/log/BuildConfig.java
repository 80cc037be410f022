package com.lansaren.android.log;

public final class BuildConfig {
}
