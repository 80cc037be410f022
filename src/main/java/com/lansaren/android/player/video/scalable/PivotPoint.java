/*
 * Nine anchor positions (the corners, the edge midpoints and the center of a view) used as scale
 * pivots.
 */
package com.lansaren.android.player.video.scalable;

/**
 * 基于视图中的位置进行变换
 */
public enum PivotPoint {
    LEFT_TOP, LEFT_CENTER, LEFT_BOTTOM, CENTER_TOP, CENTER, CENTER_BOTTOM, RIGHT_TOP, RIGHT_CENTER, RIGHT_BOTTOM,
}
