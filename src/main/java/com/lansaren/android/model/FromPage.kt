/*
 * Names the pages a screen can be opened from: shooting, list, point or other.
 */
package com.lansaren.android.model

enum class FromPage {
    SHOOT, LIST, POINT, OTHER
}
