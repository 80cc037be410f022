package com.lansaren.rs_auto_test_service;

public final class BuildConfig {
}
