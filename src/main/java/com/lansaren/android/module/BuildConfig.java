package com.lansaren.android.module;

public final class BuildConfig {
}
