/*
 * Holds dragging, rotating, zooming and scrolling flags plus a velocity as process-wide fields
 * behind @JvmStatic accessors, so Java code can call them statically. Each value stays as last set
 * until a setter changes it.
 */
package com.lansaren.android.render.utils

/**
 * Gesture state shared by the render gestures for the current touch sequence.
 */
object GestureHelper {
    private var dragging = false
    private var rotating = false
    private var zooming = false
    private var scrolling = false
    private var velocity = 0f

    @JvmStatic
    fun isDragging() = dragging

    @JvmStatic
    fun setDragging(value: Boolean) {
        dragging = value
    }

    @JvmStatic
    fun isRotating() = rotating

    @JvmStatic
    fun setRotating(value: Boolean) {
        rotating = value
    }

    @JvmStatic
    fun isZooming() = zooming

    @JvmStatic
    fun setZooming(value: Boolean) {
        zooming = value
    }

    @JvmStatic
    fun isScrolling() = scrolling

    @JvmStatic
    fun setScrolling(value: Boolean) {
        scrolling = value
    }

    @JvmStatic
    fun getVelocity() = velocity

    @JvmStatic
    fun setVelocity(value: Float) {
        velocity = value
    }
}
