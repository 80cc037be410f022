package com.lansaren.android.filetransfer.aws;

public final class BuildConfig {
}
