/*
 * Nine anchor positions, named by column then row, used as scaling pivots.
 */
package com.lansaren.android.view.vedio.scalable;

public enum PivotPoint {
    LEFT_TOP, LEFT_CENTER, LEFT_BOTTOM,
    CENTER_TOP, CENTER, CENTER_BOTTOM,
    RIGHT_TOP, RIGHT_CENTER, RIGHT_BOTTOM
}
