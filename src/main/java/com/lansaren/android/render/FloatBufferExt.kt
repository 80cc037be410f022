package com.lansaren.android.render

import android.renderscript.Float4
import java.nio.Buffer
import java.nio.FloatBuffer

/**
 * Reads one Float4 from the first four floats of each stride, from position 0. For example,
 * capacity 12 with stride 6 gives two entries, read at 0 and 6; a tail shorter than a stride is
 * dropped. The stride must be at least 4. The buffer position is left after the last read.
 */
fun FloatBuffer.toFloat4List(stride: Int): List<Float4> {
    val count = capacity() / stride
    val list = ArrayList<Float4>(count)
    for (index in 0 until count) {
        (this as Buffer).position(index * stride)
        val x = get()
        val y = get()
        val z = get()
        val w = get()
        list.add(Float4(x, y, z, w))
    }
    return list
}
