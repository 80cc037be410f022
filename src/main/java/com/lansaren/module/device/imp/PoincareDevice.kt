/*
 * Declares a device type that adds nothing to what BaseRsDevice provides.
 */
package com.lansaren.module.device.imp

import com.lansaren.module.device.BaseRsDevice

class PoincareDevice : BaseRsDevice()
