/*
 * Component-wise helpers for renderscript Float3, each returning a new Float3. CurLocationObject
 * chains them to step toward its target.
 */
package com.lansaren.android.render.objects

import android.renderscript.Float3

@PublishedApi
internal infix fun Float3.diffVec(b: Float3): Float3 {
    return Float3(x - b.x, y - b.y, z - b.z)
}

@PublishedApi
internal infix fun Float3.sumVec(b: Float3): Float3 {
    return Float3(x + b.x, y + b.y, z + b.z)
}

@PublishedApi
internal infix fun Float3.scaleVec(c: Float): Float3 {
    return Float3(x * c, y * c, z * c)
}
