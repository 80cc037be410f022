package com.lansaren.rs_basic_render;

public final class BuildConfig {
}
