package com.lansaren.android.render.glutils

/**
 * 投影类型
 * @property PERSPECTIVE 透视
 * @property PARALLEL 平投影
 */
enum class ProjectionVision {
    /**
     * GestureManagerNew picks PARALLEL when pitch nears horizontal or straight down.
     */
    PERSPECTIVE, PARALLEL
}
