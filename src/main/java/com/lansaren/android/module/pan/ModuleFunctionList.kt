/*
 * Declares module call descriptors: each ModuleDef pairs a ParamN, holding a module name and a
 * method name, with a Response type for the reply. The three shoot descriptors carry the Context,
 * ProjectModel and PageConfig that the openShootPage methods take. Their module names match the
 * @Module names of the shoot modules. The algorithm descriptors carry one request and expect one
 * typed result.
 */
package com.lansaren.android.module.pan

import android.content.Context
import com.lansaren.android.algorithm.GeneratePanoramaRequest
import com.lansaren.android.algorithm.GeneratePanoramaResult
import com.lansaren.android.algorithm.GeneratePlyRequest
import com.lansaren.android.algorithm.GeneratePlyResult
import com.lansaren.android.model.PageConfig
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.module.ModuleDef
import com.lansaren.android.module.Param1
import com.lansaren.android.module.Param2
import com.lansaren.android.module.Param3
import com.lansaren.android.module.Response
import com.lansaren.android.module.Response1

@JvmField
val panShootModule = ModuleDef(Param3<Context, ProjectModel, PageConfig>("PanShootModule", "openShootPage"), Response())
@JvmField
val oscCameraShootModule = ModuleDef(Param3<Context, ProjectModel, PageConfig>("OscCameraShootModule", "openShootPage"), Response())
@JvmField
val phoneShootModule = ModuleDef(Param3<Context, ProjectModel, PageConfig>("PhoneShootModule", "openShootPage"), Response())
@JvmField
val generatePanorama = ModuleDef(Param1<GeneratePanoramaRequest>("AlgorithmBaseModule", "generatePanorama"), Response1<GeneratePanoramaResult>())
@JvmField
val generateLocal10MPly = ModuleDef(Param1<GeneratePlyRequest>("AlgorithmBaseModule", "generateLocal10MPly"), Response1<GeneratePlyResult>())
/**
 * Uses the same request and result types as generatePanorama, but targets PhoneAlgorithmModule
 * instead of AlgorithmBaseModule.
 */
@JvmField
val createPanorama = ModuleDef(Param1<GeneratePanoramaRequest>("PhoneAlgorithmModule", "createPanorama"), Response1<GeneratePanoramaResult>())

fun getGeneratePanorama(): ModuleDef<Param1<GeneratePanoramaRequest>, Response1<GeneratePanoramaResult>> {
    return generatePanorama
}

fun getCreatePanorama(): ModuleDef<Param1<GeneratePanoramaRequest>, Response1<GeneratePanoramaResult>> {
    return createPanorama
}
