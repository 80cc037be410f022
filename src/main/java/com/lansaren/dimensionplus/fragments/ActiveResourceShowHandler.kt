/*
 * Callback that passes each ActiveResourceModel it receives straight to the project list
 * fragment's onActiveResult.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.dimensionplus.model.ActiveResourceModel

/**
 * 资源展示
 */
class ActiveResourceShowHandler(private val fragment: ProjectListFragment) :
    Function1<ActiveResourceModel, Unit> {
    override fun invoke(activeResource: ActiveResourceModel) {
        fragment.onActiveResult(activeResource)
    }
}
