package com.lansaren.dimensionplus;

public final class BuildConfig {
}
