/*
 * Names the three rotation axes held by AngleEntity's axis field.
 */
package com.lansaren.android.model

enum class Axis {
    YAW, ROLL, PITCH
}
