package com.lansaren.module_device_manage;

public final class BuildConfig {
}
