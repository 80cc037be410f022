/*
 * Returns a new GaloisVMGroupRenderForFlutterFactory per call, passing on the captured ModuleScope
 * and store lazy, so the factories share one lazily created store.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope

public class GaloisVMGroupRenderForFlutterFactoryProducer(moduleScope: ModuleScope,
        viewModelStoreLazy: Lazy<ViewModelStore>)
    : Function0<GaloisVMGroupRenderForFlutterFactory> {

    private val moduleScope: ModuleScope = moduleScope

    private val `viewModelStoreLazy`: Lazy<ViewModelStore> = viewModelStoreLazy

    override fun invoke(): GaloisVMGroupRenderForFlutterFactory =
            GaloisVMGroupRenderForFlutterFactory(moduleScope, viewModelStoreLazy)

}
