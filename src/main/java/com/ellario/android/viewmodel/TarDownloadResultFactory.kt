/*
 * Supplies a new RsMutableLiveData for a nullable DownloadResult each time it is invoked.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.DownloadResult
import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object TarDownloadResultFactory : Function0<RsMutableLiveData<DownloadResult?>>  {
    override fun invoke(): RsMutableLiveData<DownloadResult?> = RsMutableLiveData();
}
