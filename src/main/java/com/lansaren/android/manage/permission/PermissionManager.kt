package com.lansaren.android.manage.permission

import com.lansaren.android.execute.Executor
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType

/**
 * Entry point of user permission checks. The checks are answered by the IServer that the host's
 * ServerFactory creates; until a factory is set, every permission is refused.
 */
class PermissionManager private constructor() {

    companion object {

        /** code of a refusal because no server is set */
        const val CODE_NO_SERVER = -1

        @Volatile
        private var serverFactory: ServerFactory? = null

        @Volatile
        private var server: IServer? = null

        @JvmField
        val instance: Companion = this

        @JvmStatic
        fun getInstance(): Companion = this

        @JvmStatic
        fun setServerFactory(factory: ServerFactory) {
            serverFactory = factory
            server = null
        }

        /**
         * The server is created on first use and kept until the factory changes.
         */
        private fun server(): IServer? {
            server?.let { return it }
            synchronized(this) {
                if (server == null) {
                    server = serverFactory?.createServer()
                }
                return server
            }
        }

        @JvmStatic
        fun checkPermission(key: String): CheckPermissionResult = checkPermissionFor(key, null)

        @JvmStatic
        fun checkPermissionFor(key: String, deviceType: DeviceType?): CheckPermissionResult {
            val server = server()
            if (server == null) {
                RsLog.logPermission("checkPermission $key no server")
                return CheckPermissionResult(false, CODE_NO_SERVER, "no permission server")
            }
            return server.checkPermission(key, deviceType).also {
                RsLog.logPermission("checkPermission $key $deviceType gained = ${it.gained}")
            }
        }

        /**
         * Checks on the executor pool and calls back on the main thread with (gained, code, msg,
         * payload).
         */
        @JvmStatic
        fun checkPermissionAsync(
            key: String,
            deviceType: DeviceType?,
            callback: (gained: Boolean, code: Int, msg: String, payload: Any?) -> Unit
        ) {
            Executor.execute {
                val result = checkPermissionFor(key, deviceType)
                Executor.postToMainThread {
                    callback(result.gained, result.code, result.msg, result.payload)
                }
            }
        }

        /**
         * As checkPermissionAsync, with the payload cast to T (null when it is not a T).
         */
        @JvmStatic
        @JvmName("checkPermissionAsyncTyped")
        fun <T> checkPermissionAsync(
            key: String,
            deviceType: DeviceType?,
            callback: (gained: Boolean, code: Int, msg: String, payload: T?) -> Unit
        ) {
            checkPermissionAsync(key, deviceType) { gained: Boolean, code: Int, msg: String, payload: Any? ->
                @Suppress("UNCHECKED_CAST")
                callback(gained, code, msg, payload as? T)
            }
        }

        @JvmStatic
        fun checkGatewayPermission(key: String): CheckGatewayPermissionResult =
            checkGatewayPermissionFor(key, null)

        @JvmStatic
        fun checkGatewayPermission(key: String, deviceType: DeviceType?): CheckGatewayPermissionResult =
            checkGatewayPermissionFor(key, deviceType)

        @JvmStatic
        fun checkGatewayPermissionFor(key: String, deviceType: DeviceType?): CheckGatewayPermissionResult {
            val server = server()
            if (server == null) {
                RsLog.logPermission("checkGatewayPermission $key no server")
                return CheckGatewayPermissionResult(gained = false, promptShown = false)
            }
            return server.checkGatewayPermission(key, deviceType).also {
                RsLog.logPermission("checkGatewayPermission $key $deviceType gained = ${it.gained} promptShown = ${it.promptShown}")
            }
        }

        /**
         * Whether the user may shoot with the device type.
         */
        @JvmStatic
        fun hasShootPermission(deviceType: DeviceType): Boolean {
            val key = when (deviceType) {
                DeviceType.GALOIS -> "lansaren.permission.GALOIS_SHOOT"
                DeviceType.PAN -> "lansaren.permission.PAN_SHOOT"
                DeviceType.OSCCAMERA -> "lansaren.permission.PNA_CAMERA_SHOOT"
                DeviceType.PHONE -> "lansaren.permission.PHONE_SHOOT"
                DeviceType.POINCARE -> "lansaren.permission.POINCARE_SHOOT"
            }
            return checkPermissionFor(key, deviceType).gained
        }
    }
}
