/*
 * Holds one value, serverAlgorithm, taken from lazyModuleServer() when the model is constructed.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.lazyModuleServer
import com.lansaren.android.structure.viewmodel.RsViewModel

class ServerAlgorithmVModel constructor(moduleScope: ModuleScope) : RsViewModel(moduleScope) {
    val serverAlgorithm = lazyModuleServer()
}
