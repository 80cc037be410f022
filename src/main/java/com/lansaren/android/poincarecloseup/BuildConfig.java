package com.lansaren.android.poincarecloseup;

public final class BuildConfig {
}
