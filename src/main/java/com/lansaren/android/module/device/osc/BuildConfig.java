package com.lansaren.android.module.device.osc;

final public class BuildConfig {
}
