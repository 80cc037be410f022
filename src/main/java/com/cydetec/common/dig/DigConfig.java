/*
 * Supplies the server type, which must be non-empty, and a logcat printing flag.
 */
package com.cydetec.common.dig;

import androidx.annotation.NonNull;

/**
 * 外部配置接口可以配置的参数
 */
public interface DigConfig {

    @NonNull
    @ServerType
    String getServerType();

    boolean isPrintLogCat();
}
