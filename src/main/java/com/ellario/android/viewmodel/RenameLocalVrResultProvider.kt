/*
 * Each invocation builds a separate RsMutableLiveData for ProjectRenameResult values, so two calls
 * never return the same holder.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.ellario.android.viewmodel.model.ProjectRenameResult

val RenameLocalVrResultProvider: () -> RsMutableLiveData<ProjectRenameResult> =
    {
        RsMutableLiveData<ProjectRenameResult>()
    }
