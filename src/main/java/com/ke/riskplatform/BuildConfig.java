package com.ke.riskplatform;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
