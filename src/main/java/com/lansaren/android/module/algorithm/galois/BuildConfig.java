package com.lansaren.android.module.algorithm.galois;

public final class BuildConfig {
}
