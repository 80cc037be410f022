package com.example.rs_ai_functions_common;

public final class BuildConfig {
}
