package com.ke.common.mobiledataprivacycompliance;

public final class BuildConfig {
}
