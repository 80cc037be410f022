/*
 * Partial LjDigUploaderConfig base class. Subclasses must supply the server URL, both cache limits
 * and a map of custom public params. Logging defaults to off, and SDK version and data mark
 * default to null.
 */
package com.cydetec.slowway;

import androidx.annotation.NonNull;

import java.util.Map;

public abstract class LjDigConfigWithPublicParams implements LjDigUploaderConfig {

    @NonNull
    @Override
    public abstract String getServerUrl();

    @Override
    public abstract int getCacheMaxCount();

    @Override
    public abstract int getCacheExpireTime();

    @Override
    public boolean isPrintLog() {
        return false;
    }

    @Override
    public String getSdkVersion() {
        return null;
    }

    @Override
    public String getDataUnifiedMark() {
        return null;
    }

    /**
     * 用于定制自己的公共增强信息
     *
     * @return 返回实现
     */
    public abstract Map<String, String> customPublicParams();
}
