/*
 * Interface a host implements to supply the common fields that every page's information receives.
 */
package com.cydetec.sdk.analytics.dependency;

import androidx.annotation.Nullable;

import java.util.Map;

public interface AnalyticsBasePageParams {

    /**
     * 添加基础字段, 添加到所有的页面信息上
     * 如果没有默认信息，返回 null
     */
    @Nullable
    Map<String, Object> getBasePageParams();
}
