package com.melvelia.sdk.core;

public final class BuildConfig {

}
