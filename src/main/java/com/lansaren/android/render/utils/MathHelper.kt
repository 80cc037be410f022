/*
 * Compares floats with a combined absolute and relative tolerance, and maps a point into the frame
 * given by a 4x4 matrix, whose translation is read from elements 12 to 14 and whose X/Z rotation
 * is read from elements 0 and 2.
 */
package com.lansaren.android.render.utils

import android.renderscript.Float3

class MathHelper {
    companion object {
        @JvmStatic
        fun almostEqualRelativeAndAbs(A: Float, B: Float): Boolean {
            val maxRelDiff = 1.1920929e-07f

            val diff = Math.abs(A - B)

            // Tiny differences pass at once, so values near zero still compare equal even though
            // the relative bound shrinks toward nothing there.
            if (diff <= 1e-10f) {
                return true
            }

            // The tolerance scales with the larger magnitude: for A=1000 the allowed difference is
            // about 1.19e-4.
            return diff <= Math.max(Math.abs(A), Math.abs(B)) * maxRelDiff
        }

        fun isPositionZero(matrix: FloatArray): Boolean {
            return matrix[12] == 0.0f && matrix[13] == 0.0f && matrix[14] == 0.0f
        }

        @JvmStatic
        fun relativeToPosition(position: Float3, toPosition: FloatArray): Float3 {
            val x = position.x - toPosition[12]
            // Y is matrix minus point while X and Z are point minus matrix, so the vertical axis
            // is flipped before the rotation is applied.
            val y = toPosition[13] - position.y
            val z = position.z - toPosition[14]
            return Float3(x * toPosition[2] - z * toPosition[0], y, -(x * toPosition[0] + z * toPosition[2]));
        }

        fun relativeToPosition2(position: Float3, toPosition: FloatArray): Float3 {
            val x = position.x - toPosition[12]
            val y = toPosition[13] - position.y
            val z = position.z - toPosition[14]
            return Float3( x * toPosition[0] + z * toPosition[2], -y, -(x * toPosition[2] - z * toPosition[0]));
        }
    }
}
