/*
 * Holds one roam point's id, index, pose and image paths, the type that IRoamCallback receives on
 * a point switch.
 */
package com.lansaren.rsscenekit.nativeroaming

import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNMatrix4
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNVector3

/**
 * index is the only var, so it can change after creation. Equality and copy cover all seven
 * properties.
 */
data class RoamScanModel(
    /**
     * 点位Id
     */
    val scanID: String,

    /**
     * 点位Index
     */
    var index: Int,

    /**
     * 点位位置信息
     */
    val position: SCNVector3,

    /**
     * 点位Transform信息
     */
    val transform: SCNMatrix4,

    /**
     * 全景图路径
     */
    val panoPath: String,

    /**
     * 深度图路径
     */
    val depthPath: String,

    /**
     * 是否禁止漫游
     */
    val disableRoam: Boolean = false
)
