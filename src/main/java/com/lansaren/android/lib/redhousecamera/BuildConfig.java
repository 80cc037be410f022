package com.lansaren.android.lib.redhousecamera;

public final class BuildConfig {
}
