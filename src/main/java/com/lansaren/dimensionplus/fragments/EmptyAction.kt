/*
 * A shared singleton ()->Unit whose invoke does nothing when called.
 */
package com.lansaren.dimensionplus.fragments

internal object EmptyAction : ()->Unit{

    override fun invoke() {

    }

}
