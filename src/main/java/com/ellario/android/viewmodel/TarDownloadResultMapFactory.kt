/*
 * Supplies a new RsMutableLiveData holding a nullable mutable map from nullable string keys to
 * nullable DownloadResult values.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.DownloadResult
import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object TarDownloadResultMapFactory : Function0<RsMutableLiveData<MutableMap<String?, DownloadResult?>?>>  {
    override fun invoke(): RsMutableLiveData<MutableMap<String?, DownloadResult?>?> = RsMutableLiveData();
}
