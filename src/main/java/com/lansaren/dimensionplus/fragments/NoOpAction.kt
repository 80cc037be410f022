/*
 * Another shared ()->Unit singleton; calling invoke has no effect at all.
 */
package com.lansaren.dimensionplus.fragments

internal object NoOpAction:()->Unit {

    override fun invoke() {
    }
}
