/*
 * On each invocation, returns the ViewModelStore of the activity hosting the fragment; throws if
 * the fragment is detached.
 */
package com.lansaren.android.module.galois.fragments

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.activity.BaseFragment

class ShootFragPortViewModelStoreLambda40(val fragment: BaseFragment): () -> ViewModelStore{
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
