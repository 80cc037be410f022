/*
 * Returns the ViewModelStore held by the lazy each time it is invoked; the store is created only
 * once.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModelStore

public class GaloisVMGroupFloorAlignStoreProducer(viewModelStoreLazy: Lazy<ViewModelStore>)
    : Function0<ViewModelStore> {

    private val viewModelStoreLazy: Lazy<ViewModelStore> = viewModelStoreLazy

    override fun invoke(): ViewModelStore = viewModelStoreLazy.value

}
