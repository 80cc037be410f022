/*
 * Declares a listener interface with no methods to implement.
 */
package com.lansaren.module_device_manage.wifi.interfaces;

public interface ConnectionResultListener {
}
