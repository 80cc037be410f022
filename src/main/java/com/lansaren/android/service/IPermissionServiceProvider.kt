/*
 * Contract for a service that answers whether a token grants a permission.
 */
package com.lansaren.android.service

interface IPermissionServiceProvider {
    fun checkPermission(token: String): Boolean
}
