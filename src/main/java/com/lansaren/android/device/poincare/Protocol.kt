/*
 * Declares the module that watches Poincare connection changes, answering with a possibly null
 * connection message.
 */
package com.lansaren.android.device.poincare

import com.lansaren.android.model.PoincareConnectionMessage
import com.lansaren.android.module.ModuleDef
import com.lansaren.android.module.Param
import com.lansaren.android.module.Response1

val watchPoincareConnectionModule: ModuleDef<Param, Response1<PoincareConnectionMessage?>> =
    ModuleDef(
        Param("PoincareDevice", "watchPoincareConnection"),
        Response1()
    )
