/*
 * Callback contract: an action-string hook plus dismiss and confirm notifications.
 */
package com.lansaren.dimensionplus.update

interface UpdateClickListener {
    fun onAction(action: String)
    fun onDismiss()
    fun onConfirm()
}
