package com.ellario.android.viewmodel

import com.lansaren.android.structure.viewmodel.RsViewModel

/**
 * Each invoke builds a new factory bound to the same model.
 */
public class GaloisVMGroupSpecialInlinedRsViewModels17(model: RsViewModel) : Function0<GaloisVMGroupSpecialInlinedRsViewModels17Factory> {

    private val model: RsViewModel = model

    override fun invoke(): GaloisVMGroupSpecialInlinedRsViewModels17Factory = GaloisVMGroupSpecialInlinedRsViewModels17Factory(model)

}
