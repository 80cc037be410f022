/*
 * Each invoke of this Function0 builds a new GaloisVMGroupShootFactory from the RsViewModel
 * captured at construction, so callers never share one factory.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.viewmodel.RsViewModel

public class GaloisVMGroupShootFactoryProducer(model: RsViewModel) : Function0<GaloisVMGroupShootFactory> {

    private val model: RsViewModel = model

    override fun invoke(): GaloisVMGroupShootFactory = GaloisVMGroupShootFactory(model)

}
