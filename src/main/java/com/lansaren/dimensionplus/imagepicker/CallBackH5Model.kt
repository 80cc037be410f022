/*
 * Holds an error code and ResultBean list; @Keep protects it from shrinking.
 */
package com.lansaren.dimensionplus.imagepicker

import androidx.annotation.Keep

@Keep
data class CallBackH5Model( val errCode: Int, val result: List<ResultBean>)
