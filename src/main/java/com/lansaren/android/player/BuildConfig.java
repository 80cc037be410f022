package com.lansaren.android.player;

public final class BuildConfig {
}
