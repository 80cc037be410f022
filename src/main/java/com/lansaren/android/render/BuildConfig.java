package com.lansaren.android.render;

public final class BuildConfig {
}
