/*
 * Parameter defaults for SDK calls: cityId starts as "0" and the other identifiers as empty
 * strings rather than null.
 */
package com.ke.shadow.common.http.bean

import java.util.HashMap

class SdkHttpParam : HttpParam() {
    override var isDebug: Boolean = false

    override var version: Long = 0
    override var isAvailable = true

    /**
     * Non-null defaults mean a serialized request carries these keys with empty values instead of
     * omitting or nulling them.
     */
    override var cityId: String? = "0"
    override var userId: String? = ""
    override var orgCode: String? = ""
    override var companyCode: String? = ""
    override var regionCode: String? = ""
    override var positionCode: String? = ""

    override var list: List<HashMap<String, String>> = listOf()
}
