package com.lansaren.rs_common_photo_picker;

public final class BuildConfig {
}
