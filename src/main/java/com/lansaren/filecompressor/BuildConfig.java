package com.lansaren.filecompressor;

public final class BuildConfig {
}
