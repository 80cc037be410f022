/*
 * A button whose onSelect callback receives a value of type T.
 */
package com.lansaren.android.structure.viewmodel.model

class SelectButtonModel<T> {
    var text: String = ""
    var enabled: Boolean = true
    var visible: Boolean = true
    var onSelect: (T) -> Unit = {}
}
