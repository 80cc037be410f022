/*
 * Factory lambda that returns whatever RtkModule.getInstance() gives back each time it is called.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.module.rtk.bdxt.RtkModule

internal val rtkModuleInitializer: () -> RtkModule = {
    RtkModule.getInstance()
}
