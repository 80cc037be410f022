package com.lansaren.rs_basic_log;

public final class BuildConfig {
}
