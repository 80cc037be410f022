/*
 * Request parameters for the cloud config fetch: the user id, or null without a user, the debug
 * flag, and availability set to true.
 */
package com.lansaren.dimensionplus

import com.ke.shadow.common.http.bean.HttpParam
import com.lansaren.dimensionplus.model.UserModel

class LogCollectParam(private val userModel: UserModel?) : HttpParam() {

    override var userId: String? = userModel?.user_id


    override var isDebug: Boolean = Debug.isDebugBuild()

    override var isAvailable = true
}
