/*
 * View model for local project import, holding a lazily obtained module server and a lazily
 * created live result that the zip import task posts to.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.lazyModuleServer
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.ellario.android.viewmodel.model.LocalProjectImportResult

class LocalProjectImportVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {

    val moduleServerLazy = lazyModuleServer()
    val _importResult by lazy { RsMutableLiveData<LocalProjectImportResult>() }
    /**
     * Returns the same instance as _importResult.
     */
    val importResult by lazy { _importResult }

}
