package com.lansaren.rsscenekit_module;

public final class BuildConfig {
    public BuildConfig() {
    }
}
