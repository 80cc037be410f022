package com.lansaren.rs_auto_test_server_handler;

public final class BuildConfig {
}
