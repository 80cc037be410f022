package com.rs.ai.jsbridge.common;

public final class BuildConfig {
}
