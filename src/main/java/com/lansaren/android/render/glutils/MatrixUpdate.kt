/*
 * Declares callbacks for a matrix refresh and for a new zoom value.
 */
package com.lansaren.android.render.glutils

interface MatrixUpdate{
    fun onUpdate()
    fun onZoom(zoom:Float)
}
