package com.lansaren.android.module.algorithm.base;

public final class BuildConfig {
}
