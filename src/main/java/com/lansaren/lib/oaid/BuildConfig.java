package com.lansaren.lib.oaid;

public final class BuildConfig {
}
