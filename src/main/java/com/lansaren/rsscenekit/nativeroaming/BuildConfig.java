package com.lansaren.rsscenekit.nativeroaming;

public final class BuildConfig {
    public BuildConfig() {
    }
}
