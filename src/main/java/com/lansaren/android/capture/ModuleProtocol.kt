/*
 * Declares module route descriptors, each a ModuleDef that pairs a module name and a method name
 * with an empty Response for the reply. Five shoot pages share the method openShootPage and the
 * parameter types Context, ProjectModel and PageConfig, so only their module names tell them
 * apart. The log viewer takes one String and project management takes one ProjectConfig.
 */
package com.lansaren.android.capture

import android.content.Context
import com.lansaren.android.model.PageConfig
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.module.ModuleDef
import com.lansaren.android.module.Param1
import com.lansaren.android.module.Param3
import com.lansaren.android.module.Response

/**
 * The type arguments fix the call shape: Param3 carries three values in the order Context,
 * ProjectModel, PageConfig.
 */
val galoisShootModule: ModuleDef<Param3<Context, ProjectModel, PageConfig>, Response> = ModuleDef(
    param = Param3(
        module = "GaloisShootModule",
        method = "openShootPage"
    ), reply = Response()
)

val panShootModule: ModuleDef<Param3<Context, ProjectModel, PageConfig>, Response> = ModuleDef(
    param = Param3(
        module = "PanShootModule",
        method = "openShootPage"
    ), reply = Response()
)

val oscCameraShootModule: ModuleDef<Param3<Context, ProjectModel, PageConfig>, Response> = ModuleDef(
    param = Param3(
        module = "OscCameraShootModule",
        method = "openShootPage"
    ), reply = Response()
)

val poincareShootModule: ModuleDef<Param3<Context, ProjectModel, PageConfig>, Response> = ModuleDef(
    param = Param3(
        module = "PoincareShootModule",
        method = "openShootPage"
    ), reply = Response()
)

val phoneShootModule: ModuleDef<Param3<Context, ProjectModel, PageConfig>, Response> = ModuleDef(
    param = Param3(
        module = "PhoneShootModule",
        method = "openShootPage"
    ), reply = Response()
)

/**
 * Param1 routes take a single argument, here a String, and call open rather than openShootPage.
 */
val logViewerModule: ModuleDef<Param1<String>, Response> = ModuleDef(
    param = Param1(
        module = "LogViewerModule",
        method = "open"
    ), reply = Response()
)

val projectManageModule: ModuleDef<Param1<ProjectConfig>, Response> = ModuleDef(
    param = Param1(
        module = "ProjectManage",
        method = "projectList"
    ), reply = Response()
)
