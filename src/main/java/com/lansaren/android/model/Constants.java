/*
 * Holds the integer codes that mark landscape and portrait orientation.
 */
package com.lansaren.android.model;

@SuppressWarnings("WeakerAccess")
public interface Constants {
    //横屏
    int ORIENTATION_LANDSCAPE = 0x01;
    //竖屏
    int ORIENTATION_PORTRAIT = 0x02;
}
