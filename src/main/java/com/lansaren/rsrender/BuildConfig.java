package com.lansaren.rsrender;

public final class BuildConfig {
    public BuildConfig() {
    }
}
