/*
 * A DisconnectedCallback whose success handler does nothing with the id.
 */
package com.lansaren.module_device_manage.bluetooth

import com.lansaren.module_device_manage.DisconnectedCallback

class DestroyDisconnectedCallback : DisconnectedCallback {
    override fun onSuccess(id: String) {

    }
}
