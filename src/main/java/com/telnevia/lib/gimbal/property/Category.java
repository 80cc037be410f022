/*
 * Integer codes for device categories, numbered 1 to 5.
 */
package com.telnevia.lib.gimbal.property;

/**
 * 品类
 *
 */
public interface Category {
    int PHONE = 1;
    int MOTION_CAMERA = 2;
    int PROFESSIONAL_CAMERA = 3;
    int PERIPHERAL = 4;
    int INTEGRATED = 5;
}
