/*
 * Lists the row kinds. Each ordinal is a model's data style, so the order of the constants
 * matters.
 */
package com.lansaren.dimensionplus.mine.info

enum class UserInfoType {
    DIVIDE,
    TAB,
    LIST,
    LIST_TOP,
    LIST_BOTTOM,
    LIST_NORMAL
}
