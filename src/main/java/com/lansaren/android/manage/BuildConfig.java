package com.lansaren.android.manage;

public final class BuildConfig {
}
