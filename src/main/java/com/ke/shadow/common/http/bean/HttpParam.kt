/*
 * Serializable, overridable set of request parameters. It holds user and organisation identifiers
 * plus configuration version and availability flags, all open for subclass defaults.
 */
package com.ke.shadow.common.http.bean

import java.io.Serializable
import java.util.HashMap

open class HttpParam : Serializable {
    open var isDebug = false
    open var cityId: String? = null //城市id
    open var regionCode: String? = null //区域code
    open var userId: String? = null //用户id
    open var orgCode: String? = null
    open var companyCode: String? = null
    open var positionCode: String? = null
    open var version: Long = 0 //配置版本号
    open var isAvailable = true //配置是否可用

    /**
     * Free-form extra key–value rows; the default is an empty list.
     */
    open var list: List<HashMap<String, String>> = listOf()
}
