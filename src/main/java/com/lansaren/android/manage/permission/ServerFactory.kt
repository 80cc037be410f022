/*
 * Builds the IServer that PermissionManager creates lazily and keeps until another factory is set.
 */
package com.lansaren.android.manage.permission

abstract class ServerFactory {
    abstract fun createServer(): IServer
}
