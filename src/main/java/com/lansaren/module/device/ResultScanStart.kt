/*
 * Scan result that marks the start of the scan described by ScanParam.
 */
package com.lansaren.module.device

data class ResultScanStart(val scanParam: ScanParam) : RsDeviceScanResult()
