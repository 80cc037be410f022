/*
 * Each invoke builds a new GaloisVMGroupFloorAlignFactory over the ModuleScope and store lazy
 * captured here; since the lazy is shared, every factory resolves to one store.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope

public class GaloisVMGroupFloorAlignFactoryProducer(moduleScope: ModuleScope,
        viewModelStoreLazy: Lazy<ViewModelStore>)
    : Function0<GaloisVMGroupFloorAlignFactory> {

    private val moduleScope: ModuleScope = moduleScope

    private val `viewModelStoreLazy`: Lazy<ViewModelStore> = viewModelStoreLazy

    override fun invoke(): GaloisVMGroupFloorAlignFactory =
            GaloisVMGroupFloorAlignFactory(moduleScope, viewModelStoreLazy)

}
