/*
 * Requests a render by posting true to the render view model's requestRender value.
 */
package com.lansaren.android.render

internal class RequestRenderAction(private val fragment: RenderFragment) : Function0<Unit> {
    override fun invoke() {
        fragment.renderViewModel.requestRender.postValue(true)
    }
}
