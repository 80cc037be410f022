/*
 * Subclasses supply the IServer that createServer returns.
 */
package com.lansaren.android.manage.project

abstract class ServerFactory {
    abstract fun createServer():IServer
}
