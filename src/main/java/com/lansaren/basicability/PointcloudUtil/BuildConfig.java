package com.lansaren.basicability.PointcloudUtil;

public final class BuildConfig {
}
