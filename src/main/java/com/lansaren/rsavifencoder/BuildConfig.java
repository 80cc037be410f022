package com.lansaren.rsavifencoder;

public final class BuildConfig {
}
