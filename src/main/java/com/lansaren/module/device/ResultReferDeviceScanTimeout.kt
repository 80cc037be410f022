/*
 * Scan result that carries only the ScanParam of the scan it reports on.
 */
package com.lansaren.module.device

data class ResultReferDeviceScanTimeout(val scanParam: ScanParam) : RsDeviceScanResult()
