/*
 * Supplies a newly constructed RsMutableLiveData for DownloadFailureData each time it is invoked.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object DownloadFailureLiveDataProvider : Function0<RsMutableLiveData<DownloadFailureData>> {
    override fun invoke(): RsMutableLiveData<DownloadFailureData> {
        return RsMutableLiveData()
    }
}
