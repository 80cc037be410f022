/*
 * Sends generated test data of the given size through sendFile.
 */
package com.brinovia.spp.bean

import com.brinovia.common.utils.createTestData

suspend fun BluetoothDeviceWrapper.testFileSendCoroutine(size: Int) {
    sendFile(createTestData(size))
}
