/*
 * Declares the call descriptor for QrcodeModule's openScan, which replies with one String.
 */
package com.lansaren.android.module.qrcode

import com.lansaren.android.module.ModuleDef
import com.lansaren.android.module.Param
import com.lansaren.android.module.Response1

@JvmField
val openScanDef = ModuleDef<Param, Response1<String>>(Param("QrcodeModule", "openScan"), Response1())
