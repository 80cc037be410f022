/*
 * An empty open base type that device events can extend.
 */
package com.lansaren.android.model

open class DeviceEvent
