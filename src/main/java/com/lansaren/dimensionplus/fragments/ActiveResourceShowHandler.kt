package com.lansaren.dimensionplus.fragments

import com.lansaren.dimensionplus.model.ActiveResourceModel

/**
 * 资源展示
 */
class ActiveResourceShowHandler(private val fragment: ProjectListFragment) :
    Function1<ActiveResourceModel, Unit> {
    /**
     * Forwards the resource to the fragment unchanged.
     */
    override fun invoke(p1: ActiveResourceModel) {
        fragment.onActiveResult(p1)
    }
}
