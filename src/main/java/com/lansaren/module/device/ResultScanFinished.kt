/*
 * Scan result that marks the end of the scan described by ScanParam.
 */
package com.lansaren.module.device

data class ResultScanFinished(val scanParam: ScanParam) : RsDeviceScanResult()
