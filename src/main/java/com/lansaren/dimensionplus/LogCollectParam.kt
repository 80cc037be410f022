package com.lansaren.dimensionplus

import com.ke.shadow.common.http.bean.HttpParam
import com.lansaren.dimensionplus.model.UserModel

class LogCollectParam(private val userModel: UserModel?) : HttpParam() {

    /**
     * Taken from userModel at construction and null when no user is logged in; a later login needs
     * setUserId.
     */
    private var userId: String? = userModel?.user_id


    /**
     * Starts from the build type; setDebug can override it.
     */
    private var isDebug: Boolean = Debug.isDebugBuild()

    private var isAvailable = true

    override fun getUserId(): String? {
        return userId
    }

    override fun isAvailable(): Boolean {
        return isAvailable
    }

    override fun isDebug(): Boolean {
        return isDebug
    }

    override fun setAvailable(available: Boolean) {
        isAvailable = available
    }

    override fun setDebug(debug: Boolean) {
        isDebug = debug
    }

    override fun setUserId(userId: String?) {
        this.userId = userId
    }
}
