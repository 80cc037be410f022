/*
 * Four CA type constants; their lowercase names are what name() returns.
 */
package com.lansaren.android.model

enum class PoincareCAType {
    unknown,
    calroto,
    oversea,
    localize
}
