package com.lansaren.android.module.rtk.bdxt;

/**
 * 编译配置类
 */
public final class BuildConfig {
    /**
     * 是否为调试版本
     */
    public static final  Boolean DEBUG        = Boolean.parseBoolean("false");
    /**
     * 与 DEBUG 取值相同
     */
    public static final  Boolean DEBUG_ALIAS  = DEBUG;
}
