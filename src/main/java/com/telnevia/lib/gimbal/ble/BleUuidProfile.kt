/*
 * Holds one gimbal type's notify, write, read and indicate UUIDs, each random until it is
 * assigned.
 */
package com.telnevia.lib.gimbal.ble

import java.util.UUID

internal class BleUuidProfile {
    var type = 0
    var name: String = ""
    var notifyUuid: UUID = UUID.randomUUID()
    var writeUuid: UUID = UUID.randomUUID()
    var readUuid: UUID = UUID.randomUUID()
    var indicateUuid: UUID = UUID.randomUUID()
}
