package com.calroto.android.commonutils;

public final class BuildConfig {
}
