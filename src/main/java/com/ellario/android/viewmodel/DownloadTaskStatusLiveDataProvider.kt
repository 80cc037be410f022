/*
 * Supplies a newly constructed RsMutableLiveData for DownloadTaskData each time it is invoked.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object DownloadTaskStatusLiveDataProvider : Function0<RsMutableLiveData<DownloadTaskData>> {
    override fun invoke(): RsMutableLiveData<DownloadTaskData> {
        return RsMutableLiveData()
    }
}
