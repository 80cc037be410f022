/*
 * Logs how a scan deletion ended: a null exception means success; any other value is logged with
 * the exception's details.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleException

internal object DeleteScanCallback : Function1<ModuleException?, Unit>  {
    override operator fun invoke(moduleException: ModuleException?) {
        if (moduleException == null) {
            RsLog.logDefault("GaloisDeviceModel 删除成功");
        } else {
            RsLog.logDefault("GaloisDeviceModel Galois delete scan error : " + moduleException);
        }
    }

}
