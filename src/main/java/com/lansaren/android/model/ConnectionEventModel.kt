/*
 * Open subtype of DeviceEvent that adds no members of its own.
 */
package com.lansaren.android.model

open class ConnectionEventModel: DeviceEvent()
