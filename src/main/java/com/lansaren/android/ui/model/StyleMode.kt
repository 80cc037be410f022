/*
 * Dark or light style choice; isDark tests for DARK.
 */
package com.lansaren.android.ui.model

enum class StyleMode {
    DARK,
    LIGHT;

    fun isDark() = this == DARK
}
