/*
 * Generic wrapper whose single nullable list field holds a value of type T.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep

@Keep
class BaseListModel<T> {
    var list: T? = null
}
