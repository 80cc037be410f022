/*
 * Function object that passes two doubles and the view and projection matrices unchanged, in the
 * same order, to the fragment's invokeUpdateViewport.
 */
package com.lansaren.android.capture.base.fragments

internal class UpdateViewportAction(private val renderFragment: RenderFragmentForFlutter) : (Double, Double, FloatArray, FloatArray) -> Unit {
    override fun invoke(
        p1: Double,
        p2: Double,
        viewMatrix: FloatArray,
        projectMatrix: FloatArray
    ) {
        renderFragment.invokeUpdateViewport(p1, p2, viewMatrix, projectMatrix)
    }
}
