/*
 * Integer codes for product series, numbered 1 to 9, overlapping Category's values.
 */
package com.telnevia.lib.gimbal.property;

/**
 * 系列
 *
 */
public interface Series {

    int SPG = 1;
    int G = 2;
    int MG = 3;
    int WG = 4;
    int VIMBLE = 5;
    int A = 6;
    int AK = 7;
    int PERIPHERAL = 8;
    int MINI = 9;
}
