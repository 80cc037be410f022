/*
 * Supplies a new LocalProjectServer on each invocation, so no instance is cached or shared between
 * calls.
 */
package com.lansaren.android.manage.project

import com.lansaren.android.manage.project.servers.LocalProjectServer

internal object LocalProjectServerFactory : () -> LocalProjectServer {
    override fun invoke(): LocalProjectServer {
        return LocalProjectServer()
    }
}
