/*
 * Interface a host implements to return per-position JSON fields for clicked or exposed items.
 */
package com.cydetec.sdk.analytics.dependency;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

public interface AnalyticsExtraParams {
    /**
     * 获取自定义字段, 如点击或曝光的item数据.
     *
     * @param position 点击或曝光的位置
     */
    @Nullable
    JsonObject getExtraParams(int position);
}
