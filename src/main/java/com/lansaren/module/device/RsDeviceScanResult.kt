/*
 * Declares a sealed base type for scan result events.
 */
package com.lansaren.module.device

sealed class RsDeviceScanResult {

}
