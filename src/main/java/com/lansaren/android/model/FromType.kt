/*
 * Source kinds, each paired with the lowercase string held in from.
 */
package com.lansaren.android.model

enum class FromType(val from: String) {
    PHONE("phone"),
    GALOIS("galois"),
    GIMBAL("gimbal"),
    POINCARE("poincare"),
}
