/*
 * Wraps the fragment as an (ActiveResourceModel) -> Unit callback that forwards each received
 * model to onActiveResult.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.dimensionplus.model.ActiveResourceModel

internal class ActiveResourceCallback(
    private val fragment : ProjectListFragment
) : (ActiveResourceModel) -> Unit {

    override fun invoke(model: ActiveResourceModel) {
        fragment.onActiveResult(model)
    }
}
