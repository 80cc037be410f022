/*
 * Nine anchor positions on a 3x3 grid that ScaleManager scales around.
 */
package com.lansaren.android.module.pan.vedio.scalable;

/**
 * 图片的基准点
 */
public enum PivotPoint {
    LEFT_TOP,
    LEFT_CENTER,
    LEFT_BOTTOM,

    CENTER_TOP,
    CENTER,
    CENTER_BOTTOM,

    RIGHT_TOP,
    RIGHT_CENTER,
    RIGHT_BOTTOM,
}
