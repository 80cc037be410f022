package com.ellario.android.viewmodel

/**
 * 逗号分隔CharSequence构造
 */
internal val CommaSeparator = { it: String -> "," }
