/*
 * Wraps a list of strings as the input for an all-scan matrix query.
 */
package com.lansaren.android.algorithm

data class AllScanMatrixRequest(
    val list: List<String>
){
    override fun toString(): String {
        return "AllScanMatrixRequest(list=$list)"
    }
}
