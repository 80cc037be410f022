/*
 * Loads a user's saved config and gateway permission list from SPUtils storage into
 * RsUserConfigServer when invoked. It runs while holding server.userConfigLock and ends by waking
 * every thread waiting on that lock, on success or failure.
 */
package com.lansaren.dimensionplus.utils

import android.util.Log
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.SPUtils
import com.lansaren.dimensionplus.model.GatewayPermissionListModel
import com.lansaren.dimensionplus.model.UserConfigModel
import com.lansaren.dimensionplus.model.UserModel

internal class RsUserConfigInitTask(
    private val server: RsUserConfigServer,
    private val model: UserModel
) : () -> Unit {
    /**
     * 从本地客户端加载权限
     */
    override fun invoke() {
        // notifyAll below needs this monitor held, and other code on the lock is kept out while
        // the fields change.
        synchronized(server.userConfigLock) {
            RsLog.logPermission("RsUserConfigServer initlocal config start")
            try {
                // Both reads use user_id plus identity with an empty default; an empty result
                // means nothing was saved and leaves the server field unchanged.
                val contactUserConfigjson = SPUtils.get(RsBase.instance.application,
                    model.user_id + model.identity, "",
                    server.userConfigKey
                ).toString()
                if (contactUserConfigjson.isNotEmpty()) {
                    server.userConfig = JsonUtil.fromJson(contactUserConfigjson, UserConfigModel::class.java)
                }
                val gatewaypermisson = SPUtils.get(RsBase.instance.application,
                    model.user_id + model.identity, "",
                    server.gatewayUserConfigKey
                ).toString()
                if (gatewaypermisson.isNotEmpty()) {
                    server.gatewayPermissionList = JsonUtil.fromJson(
                        gatewaypermisson,
                        GatewayPermissionListModel::class.java
                    )
                }
            } catch (e: Exception) {
                // A read or parse failure is only logged; if the first parse throws, the
                // permission list is not loaded.
                RsLog.logPermission("RsUserConfigServer initlocal config e = ${Log.getStackTraceString(e)}")
            } finally {
                RsLog.logPermission("RsUserConfigServer initlocal config end")
                server.userConfigLock.notifyAll()
            }
        }
    }
}
