/*
 * Returns the host activity's ViewModelStore, so the view models kept there are scoped to the
 * activity. requireActivity throws if the fragment is detached.
 */
package com.lansaren.android.render

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.activity.BaseFragment

internal class RenderFragmentFeatureVModelStoreSupplier(private val fragment: BaseFragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
