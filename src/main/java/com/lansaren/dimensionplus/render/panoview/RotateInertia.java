/*
 * Three rotation inertia levels, declared in the order 0, 50, 100.
 */
package com.lansaren.dimensionplus.render.panoview;

/**
 * description :旋转惯性大小
 */
public enum RotateInertia {
    INERTIA_0,
    INERTIA_50,
    INERTIA_100
}
