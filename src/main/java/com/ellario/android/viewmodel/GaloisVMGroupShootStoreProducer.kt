/*
 * Returns the store supplied by the given RsViewModel's storeByLazy(), reading its value on each
 * invoke.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.viewmodel.RsViewModel

public class GaloisVMGroupShootStoreProducer(model: RsViewModel) : Function0<ViewModelStore> {

    private val model: RsViewModel = model

    override fun invoke(): ViewModelStore = model.storeByLazy().value

}
