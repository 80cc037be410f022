/*
 * Holds a replaceable callback for new values, defaulting to a no-op.
 */
package com.lansaren.android.structure.viewmodel.model

/**
 * 值变化函数包装
 */
class ValueChangeModel<T> {
  var onValueChanged: (T) -> Unit = {}
}
