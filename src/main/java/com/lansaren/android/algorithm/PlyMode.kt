/*
 * Gives each ply mode an integer code: PLY_4M 1, PLY_10M 2.
 */
package com.lansaren.android.algorithm

enum class PlyMode(val value: Int) {
    PLY_4M(1),
    PLY_10M(2)
}
