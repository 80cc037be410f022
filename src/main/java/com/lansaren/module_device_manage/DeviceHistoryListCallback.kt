/*
 * Declares an empty callback interface that gives implementers no methods.
 */
package com.lansaren.module_device_manage

interface DeviceHistoryListCallback {

}
