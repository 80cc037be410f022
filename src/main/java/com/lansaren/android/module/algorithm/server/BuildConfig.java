package com.lansaren.android.module.algorithm.server;

public final class BuildConfig {
}
