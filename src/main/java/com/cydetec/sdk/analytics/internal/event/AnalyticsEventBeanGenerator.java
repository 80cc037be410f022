package com.cydetec.sdk.analytics.internal.event;

import androidx.annotation.NonNull;

import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;

/**
 * 埋点数据抽象定义
 */
public interface AnalyticsEventBeanGenerator {
    /**
     * 将事件相关字段填充到 AnalyticsEventBean 中
     */
    void fillAnalyticsEventField(@NonNull AnalyticsEventBean eventBean);
}
