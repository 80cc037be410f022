package com.lansaren.android.module.algorithm.phone;

final public class BuildConfig {
}
