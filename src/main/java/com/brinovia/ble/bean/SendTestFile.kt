/*
 * Sends generated test data of the given size through the wrapper's sendFile path.
 */
package com.brinovia.ble.bean

import com.brinovia.common.utils.createTestData
import java.io.ByteArrayInputStream

suspend fun BluetoothDeviceWrapper.sendTestFile(size: Int) {
    val stream: ByteArrayInputStream = createTestData(size)
    sendFile(stream)
}
