package com.lansaren.dimensionplus.assets;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
