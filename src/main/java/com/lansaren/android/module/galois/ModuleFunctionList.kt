/*
 * Defines a module entry naming GaloisShootModule and its openShootPage function, typed to take a
 * Context, ProjectModel and PageConfig and to answer with a Response.
 */
package com.lansaren.android.module.galois

import android.content.Context
import com.lansaren.android.model.PageConfig
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.module.ModuleDef
import com.lansaren.android.module.Param3
import com.lansaren.android.module.Response

val shootPageModule: ModuleDef<Param3<Context, ProjectModel, PageConfig>, Response> = ModuleDef(
    Param3(
        "GaloisShootModule",
        "openShootPage"
    ),
    Response()
)
