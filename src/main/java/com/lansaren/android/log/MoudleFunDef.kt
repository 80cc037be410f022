/*
 * Declares the call signature of LogViewerModule's open: one String parameter and a plain
 * response.
 */
package com.lansaren.android.log

import com.lansaren.android.module.ModuleDef
import com.lansaren.android.module.Param1
import com.lansaren.android.module.Response

val openLogDef = ModuleDef(
    Param1<String>("LogViewerModule", "open"),
    Response()
)
